/*
 * Reduces a list of channel values to their weighted sum, and completes only when the list length
 * matches the number of weights.
 */
package app.pipeline;

import java.util.ArrayList;

public class LinearCombinator extends DataProcessor implements Transform<ArrayList<Float>, Float>
{
	public ArrayList<Float> weights = null;

	@Override
	public void run()
	{
		if((ArrayList<Float>) input != null && ((ArrayList<Float>) input).size() != 0)
		{
			// On the first non-empty input, weights default to one per element, which fixes the
			// expected length from then on; input [2, 3] then sums to 5.
			if(weights == null)
			{
				weights = new ArrayList<>();
				for(int i = 0; i < ((ArrayList<Float>) input).size(); i++)
				{
					weights.add(1f);
				}
			}
			// On a length mismatch complete stays false, so nothing is forwarded. With weights
			// [0.5, 2] and input [2, 3], the sum is 1 + 6 = 7.
			if(((ArrayList<Float>) input).size() == weights.size())
			{
				Float sum = 0f, prade;
				for(int i = 0; i < weights.size(); i++)
				{
					prade = ((ArrayList<Float>) input).get(i);
					sum += weights.get(i) * prade;
				}
				output = sum;

				complete = true;
			}
			else
			{
				System.out.print("ChannelLinearCombinator::run mismatch in number of channels and weights in linear combination!");
			}
		}
		else
		{
			System.out.print("ChannelLinearCombinator::run no data input!");
		}
	}
}
