/*
 * Adds an adjustable offset to each float; a setZero event from the force view moves the offset so
 * the latest output reads zero.
 */
package app.pipeline;

import java.beans.PropertyChangeEvent;

public class ZeroOffset extends DataProcessor implements Transform<Float, Float>
{
	public Float offset;

	public ZeroOffset()
	{
		offset = 0.0f;
	}

	@Override
	public void run()
	{
		Float inp = (Float) this.input;
		this.output = offset + inp;

		this.complete = true;
	}

	@Override
	public void propertyChange(PropertyChangeEvent pce)
	{
		switch(pce.getPropertyName())
		{
			case "DataToJsForceBridge::setZero":
				// Output 2.5 with offset 0 gives offset -2.5, so the same input then yields 0.
				// Offsets add up: input 3 later gives 0.5, and a second zeroing makes the offset
				// -3.
				Float newOffset = -(Float) this.output;
				if(newOffset != null)
					offset += newOffset;
				break;
			default:
				super.propertyChange(pce);
				break;
		}
	}
}
