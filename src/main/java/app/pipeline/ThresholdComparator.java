/*
 * Turns a float into a Boolean that is true only when the float is strictly above threshold; with
 * threshold 1.0, an input of 1.0 gives false.
 */
package app.pipeline;

public class ThresholdComparator extends DataProcessor implements Transform<Float, Boolean>
{
	public Float threshold;

	@Override
	public void run()
	{
		this.output = ((Float) this.input) > threshold ? true : false;

		this.complete = true;
	}

	public ThresholdComparator(Float threshold)
	{
		this.threshold = threshold;
	}
}
