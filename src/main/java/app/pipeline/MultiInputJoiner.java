/*
 * Gathers one float from each of several upstream stages into a list whose slot order follows the
 * children passed in. Each arriving value lands in the slot of the stage named in source. The list
 * is forwarded only when every stage has delivered since the last forward.
 */
package app.pipeline;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class MultiInputJoiner extends DataProcessor implements Transform<Float, ArrayList<Float>>
{
	/**
	 * Insertion order of the LinkedHashMap keeps slot i tied to the i-th child.
	 */
	public LinkedHashMap<DataProcessor, Boolean> received;

	public MultiInputJoiner(ArrayList<DataProcessor> children)
	{
		this.received = new LinkedHashMap<>();
		ArrayList<Float> output = new ArrayList<>();
		for(DataProcessor child : children)
		{
			received.put(child, false);
			output.add(0f);
		}
		this.output = output;
	}

	@Override
	public void run()  // completes once every input has delivered a value
	{
		int counter = 0;
		boolean lastReached = true;
		// With children A and B: A sends 1.0 then 1.5, and B sends 2.0. The 1.5 overwrites the
		// 1.0, and the list [1.5, 2.0] completes on B's value.
		for(DataProcessor prade : this.received.keySet())
		{
			if(prade.equals(this.source))
			{
				this.received.put(prade, true);
				((ArrayList<Float>) this.output).set(counter, (Float) this.input);
			}
			if(!this.received.get(prade))
				lastReached = false;
			counter++;
		}
		if(lastReached == true)
		{
			this.complete = true;
			// Flags reset for the next round; the list itself is reused, so slots keep their
			// values until they are overwritten.
			for(DataProcessor prade : this.received.keySet())
				this.received.put(prade, false);
		}
	}
}
