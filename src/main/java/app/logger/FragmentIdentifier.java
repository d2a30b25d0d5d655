/*
 * Serializable tag that names which main screen a fragment is. getName returns the enum constant's
 * name, for example "RecordingsFragment", and Navigator uses that name as both the tag and the
 * back-stack name.
 */
package app.logger;

import java.io.Serializable;

public class FragmentIdentifier implements Serializable {
    public FragmentType type;

    public enum FragmentType {
        SensorFragment,
        VisualsFragment,
        LipPressureBoxPlotFragment,
        RecordingsFragment,
        StatisticsFragment
    }

    public FragmentIdentifier(FragmentType type) {
        this.type = type;
    }

    public String getName() {
        return this.type.toString();
    }
}
