/*
 * Holds the running min, max, sum, sum of squares and a histogram for one collection run, filled
 * by StatisticsAccumulator.
 */
package app.pipeline;

import java.io.Serializable;
import java.util.ArrayList;

public class Statistics implements Serializable
{
	public Float min;
	public Float max;
	public Float sum;
	public Float sumOfSquares;
	public long count;
	public ArrayList<Float> binEdges;
	public ArrayList<Float> binCounts;

	public Statistics(Float min, Float max, int binCount)
	{
		// Running extremes start at the opposite limits, so the first value becomes both; the min
		// and max arguments only set the bin edges.
		this.min = Float.MAX_VALUE;
		this.max = -Float.MAX_VALUE;
		this.sum = this.sumOfSquares = 0f;
		this.count = 0;
		this.binEdges = new ArrayList<>();
		// min 0, max 6 and binCount 3 give edges 0, 2, 4, 6.
		for(Float count = min; count <= max; count += (max - min) / binCount)  // equally spaced edges from min up to max
			this.binEdges.add(count);
		this.binCounts = new ArrayList<>();
		// There is one more count than edges: slot 0 holds values below the first edge, slot i
		// holds values from edge i-1 up to edge i, and the last slot holds values at or above the
		// last edge. Counts are floats so they can be normalized in place.
		for(int i = 0; i < this.binEdges.size() + 1; i++)
			this.binCounts.add(0f);
	}

	public void reset()
	{
		// Leaves the bin edges and counts untouched.
		this.min = Float.MAX_VALUE;
		this.max = -Float.MAX_VALUE;
		this.sum = this.sumOfSquares = 0f;
		this.count = 0;
	}
}
