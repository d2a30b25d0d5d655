/*
 * Multiplies a float by scale over divisor, computed in double and narrowed to float, and exposes
 * its output unit as the outputUnit attribute for lookupAttribute.
 */
package app.pipeline;

import memcache.types.SensorUnit;

public class UnitScaler extends DataProcessor implements Transform<Float, Float>
{
	public double scale;
	public double divisor;
	public SensorUnit outputUnit;

	public UnitScaler(double s, double d, SensorUnit du)
	{
		// A zero for either factor is replaced by 1, so the division never divides by zero. Scale
		// 9.81 and divisor 1000 turn 500 into 4.905.
		if(d == 0)
			d = 1;
		if(s == 0)
			s = 1;
		this.scale = s;
		this.divisor = d;
		this.outputUnit = du;
	}

	@Override
	public void run()
	{
		Float inp = (Float) this.input;
		this.output = (float) (inp * this.scale / this.divisor);

		this.complete = true;
	}

	@Override
	public Object getAttribute(String attributeName)
	{
		switch(attributeName)
		{
			case "outputUnit":
				return outputUnit;
			default:
				return null;
		}
	}
}
