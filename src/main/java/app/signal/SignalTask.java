/*
 * Base for cancellable signal work that runs as a Runnable and maps floats to floats.
 */
package app.signal;

import app.pipeline.DataProcessor;
import app.pipeline.Transform;
import memcache.types.SensorUnit;

import java.util.ArrayList;

public abstract class SignalTask extends DataProcessor implements Runnable, Transform<Float, Float >
{
    public boolean cancelled = false;

    public Object target;
    /**
     * The unit argument is not kept; cancelled starts false and target null.
     */
    public SignalTask(SensorUnit unit)
    {

    }

    /**
     * Each subclass defines what the returned boolean reports.
     */
    public abstract boolean process(ArrayList<Double> times, ArrayList<Double> values);
}
