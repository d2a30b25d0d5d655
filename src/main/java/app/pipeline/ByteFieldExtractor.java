/*
 * Decodes a port's numeric channels from a raw byte packet into a list of floats, with one slot
 * per non-ignored channel, ordered by bit offset. The constructor builds the offset-to-channel map
 * and a zero-filled output list of the same length. Each run refills that same list from the
 * current input bytes.
 */
package app.pipeline;

import app.config.model.ChannelConfig;
import app.config.model.ChannelGroup;
import app.config.model.Port;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;

public class ByteFieldExtractor extends ByteProcessor<ArrayList<Float>>
{
	/**
	 * Sorted by bit offset, so run visits channels in ascending offset and slot i belongs to the
	 * i-th smallest offset.
	 */
	public TreeMap<Integer, ChannelConfig> channelExtractors;

	public ByteFieldExtractor(Port port)
	{
		output = new ArrayList<>();
		channelExtractors = new TreeMap<>();

		for(ChannelGroup cg : port.values())
		{
			for(ChannelConfig cc : cg.values())
			{
				if(!cc.ignored)
				{
					channelExtractors.put(cc.offset, cc);
					((ArrayList<Float>) output).add(0f);
				}
			}
		}
	}

	@Override
	public void run()
	{
		byte[] data = (byte[]) input;
		int counter = 0;

		for(Integer offset : channelExtractors.keySet())
		{
			try
			{
				// The slice runs from byte offset/8 up to (offset+sizeBits)/8, using integer
				// division; offset 16 with 16 bits takes bytes 2 and 3. copyOfRange pads with zero
				// bytes when the end passes the array.
				Number param = (Number) channelExtractors.get(offset).converter.decode(Arrays.copyOfRange(data, offset / 8, (offset + channelExtractors.get(offset).sizeBits) / 8));
				((ArrayList<Float>) output).set(counter++, param.floatValue());
			}
			catch(Throwable t)
			{
				// A failing channel keeps its previous value; counter still advances, so later
				// channels keep their own slots.
				t.printStackTrace();
				counter++;
			}
		}

		complete = true;
	}
}
