package app.pipeline;

/**
 * Collects statistics while the comparator's last Boolean is true.
 */
public class StatisticsAccumulator extends DataProcessor implements Transform<Object, Statistics>
{
	public Statistics stats;
	public Boolean collecting;
	// Kept so each recording run starts on statistics of its own.
	public Float min;
	public Float max;
	public int binCount;

	public StatisticsAccumulator(ThresholdComparator filteredInput, Float min, Float max, int binCount)
	{
		this.collecting = false;
		this.min = min;
		this.max = max;
		this.binCount = binCount;
		this.stats = null;
		this.stats = new Statistics(min, max, binCount);
		// Registers as a consumer of the comparator, so it receives its Booleans.
		filteredInput.addListener(this, true);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		// Acts only on a real change, so repeated calls do not reset or normalize twice.
		if(enabled != isEnabled())
		{
			this.enabled = enabled;
			if(enabled)
				this.stats = new Statistics(this.min, this.max, this.binCount);
			else  // on stopping, normalize the bin counts
			{
				int count;
				for(count = 0; count < this.stats.binCounts.size(); count++)
					this.stats.binCounts.set(count, this.stats.count > 0 ? this.stats.binCounts.get(count) / this.stats.count : 0f);
				changeSupport.firePropertyChange("statistics", null, this.stats);
			}
		}
	}

	@Override
	public void run()  // Triggered whenever a new data packet arrives.
	{
		// A Boolean switches collecting; a Float is a sample; other types are ignored.
		if(this.input instanceof Boolean)
			this.collecting = (Boolean) this.input;
		else if(this.input instanceof Float)
		{
			if(this.collecting)
			{
				Float value = (Float) this.input;
				this.stats.count++;
				this.stats.max = Math.max(this.stats.max, value);
				this.stats.min = Math.min(this.stats.min, value);
				this.stats.sum += value;
				this.stats.sumOfSquares += value * value;
				// binCounts has one more slot than edges: slot 0 is below the first edge and slot
				// i+1 covers edges i to i+1.
				if(value < this.stats.binEdges.get(0))
					this.stats.binCounts.set(0, this.stats.binCounts.get(0) + 1f);  // Drop values below the first bin edge into the first bin.
				else
				{
					int count;
					for(count = 0; count < this.stats.binEdges.size() - 1; count++)  // Drop values into the bin between their surrounding edges.
						if(value >= this.stats.binEdges.get(count) && value < this.stats.binEdges.get(count + 1))
						{
							this.stats.binCounts.set(count + 1, this.stats.binCounts.get(count + 1) + 1f);
							// Returns after one bin so no value counts twice.
							return;
						}
					this.stats.binCounts.set(this.stats.binCounts.size() - 1, this.stats.binCounts.get(this.stats.binCounts.size() - 1) + 1f);  // If value >= last binEdge, result is in last bin.
				}
			}
		}
	}
}
