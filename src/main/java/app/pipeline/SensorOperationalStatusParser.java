/*
 * Finds the two-byte marker in a packet and builds SensorFlags from its first occurrence. The byte
 * right after the marker must be at least 2, and the byte after that is passed to SensorFlags.
 * Otherwise the output is null, still marked complete so that null is forwarded.
 */
package app.pipeline;

import app.audio.SensorFlags;

import java.util.ArrayList;

public class SensorOperationalStatusParser extends ByteProcessor<SensorFlags>
{
	@Override
	public void run()
	{
		byte[] in = (byte[]) this.input;
		ArrayList<Integer> pSize = new ArrayList<>();
		int count;
		for(count = 0; count < in.length - 1; count++)
		{
			// Records the index just past every marker occurrence; only the first one is used.
			if(in[count] == (byte) 0x62 && in[count + 1] == (byte) 0x04)
				pSize.add(count + 2);
		}
		if(pSize.size() == 0)
			this.output = null;
		else if(pSize.get(0) + 1 < in.length && in[pSize.get(0)] >= 2)
			this.output = new SensorFlags(in[pSize.get(0) + 1]);
		else
		{
			System.out.println("dataManipulation::ManufDataToSensorOperationalStatus::run too few data in adv packet!");
			this.output = null;
		}

		this.complete = true;
	}
}
