package app.signal;

import memcache.types.SensorUnit;

import org.apache.commons.math3.analysis.polynomials.PolynomialFunction;
import org.apache.commons.math3.fitting.PolynomialCurveFitter;
import org.apache.commons.math3.fitting.WeightedObservedPoints;

import java.util.ArrayList;

/**
 * Polynomial calibration of one channel: a least-squares fit through the device's calibration
 * points (raw reading in times, calibrated value in values) turns each raw input into its value.
 */
public class ChannelCalibrator extends SignalTask
{
    /**
     * This is the number of polynomial coefficients, so the fitted degree is one less.
     */
    public int calibParamNumber;
    public SensorUnit unit;
    public PolynomialFunction polynomial = null;

    public ChannelCalibrator(Integer calibParamNumber, SensorUnit unit)
    {
        super(unit);
        this.calibParamNumber = calibParamNumber;
        this.unit = unit;
    }

    /**
     * Fits calibParamNumber coefficients; false when there are fewer points than coefficients.
     */
    @Override
    public boolean process(ArrayList<Double> times, ArrayList<Double> values)
    {
        // Mismatched lists, fewer points than coefficients, or a count below one all return false
        // and leave polynomial as it was.
        if (times.size() != values.size() || times.size() < calibParamNumber || calibParamNumber < 1)
            return false;
        WeightedObservedPoints points = new WeightedObservedPoints();
        for (int i = 0; i < times.size(); i++)
            points.add(times.get(i), values.get(i));
        // For example, calibParamNumber 2 fits a straight line a + b·x through the points.
        polynomial = new PolynomialFunction(PolynomialCurveFitter.create(calibParamNumber - 1).fit(points.toList()));
        return true;
    }

    /**
     * Completes only once calibrated.
     */
    @Override
    public void run()
    {
        // Until process succeeds, output is left untouched and complete is not set. input must be
        // a Float.
        if (polynomial != null)
        {
            output = (float) polynomial.value((Float) input);
            complete = true;
        }
    }

    @Override
    public Object getAttribute(String attributeName)
    {
        return "outputUnit".equals(attributeName) ? unit : null;
    }
}
