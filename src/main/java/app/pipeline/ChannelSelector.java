/*
 * Picks one float from a list of channel values by a fixed index, so index 1 of [0.5, 2.0] gives
 * 2.0; an index outside the list throws.
 */
package app.pipeline;

import java.util.ArrayList;

public class ChannelSelector extends DataProcessor implements Transform<ArrayList<Float>, Float>
{
	public int channelIndex;

	public ChannelSelector(int channelIndex)
	{
		this.channelIndex = channelIndex;
	}

	public void run()
	{
		output = ((ArrayList<Float>) input).get(channelIndex);

		complete = true;
	}
}
