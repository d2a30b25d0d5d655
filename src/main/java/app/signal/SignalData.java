/*
 * Holds a signal's sample times and values in two lists, each created empty.
 */
package app.signal;

import java.util.ArrayList;

public class SignalData
{
    public SignalData()
    {
        times = new ArrayList<>();
        values= new ArrayList<>();
    }
    public ArrayList<Double> times;
    public ArrayList<Double> values;
}
