/*
 * Builds a SensorVersion from the second occurrence of the two-byte marker in a packet. It
 * requires exactly two occurrences and at least 26 bytes from the second one on. Any other shape
 * yields null output, still marked complete so that null is forwarded.
 */
package app.pipeline;

import app.audio.SensorVersion;

import java.util.ArrayList;
import java.util.Arrays;

public class SensorStatusParser extends ByteProcessor<SensorVersion>
{
	@Override
	public void run()
	{
		byte[] in = (byte[]) this.input;
		ArrayList<Integer> pSize = new ArrayList<>();
		int count;
		for(count = 0; count < in.length - 1; count++)
		{
			if(in[count] == (byte) 0x62 && in[count + 1] == (byte) 0x04)
				pSize.add(count + 2);
		}
		if(pSize.size() == 2)
		{
			// From start p, bytes p to p+5 go in order, then p+7 before p+6, then the 16 bytes
			// from p+8 to p+23, then p+24 and p+25, so 26 bytes are read in all.
			if(in.length - pSize.get(1) >= 26)
				this.output = new SensorVersion(in[pSize.get(1)], in[pSize.get(1) + 1], in[pSize.get(1) + 2], in[pSize.get(1) + 3], in[pSize.get(1) + 4], in[pSize.get(1) + 5], in[pSize.get(1) + 7], in[pSize.get(1) + 6], Arrays.copyOfRange(in, pSize.get(1) + 8, pSize.get(1) + 24), in[pSize.get(1) + 24], in[pSize.get(1) + 25]);
			else
			{
				System.out.println("dataManipulation::ManufDataToSensorStatus::run too few data in scan response!");
				this.output = null;
			}
		}
		else
			this.output = null;

		this.complete = true;
	}
}
