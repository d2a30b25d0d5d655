/*
 * Holds one session's sensor identity, optional title, statistics, start time and duration;
 * instances order by start time, earliest first.
 */
package app.recorder;

import app.pipeline.Statistics;

public class Recording implements Comparable {
    public String sensorName;
    public String sensorId;
    public String title;
    public int sensorType;
    public Statistics data;
    public long startTime;
    public long duration;

    public Recording() {
        startTime = 0;
        duration = 0;
    }

    @Override
    public int compareTo(Object o) {
        long otherStartTime = ((Recording) o).startTime;
        if (this.startTime == otherStartTime)
            return 0;
        return (this.startTime < otherStartTime ? -1 : 1);
    }
}
