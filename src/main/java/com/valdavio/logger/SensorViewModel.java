package com.valdavio.logger;

import app.audio.Sensor;
import app.audio.SensorAdapter;
import app.audio.SensorItem;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

/**
 * @brief viewModel for the SensorFragment
 *
 * and for sensor monitoring
 */
public class SensorViewModel extends BaseViewModel {

  public ArrayList<SensorItem> sensors = new ArrayList<> (); /**< @brief stores all the sensors we are actually using */

  public SensorAdapter sensorHub; /**< @brief the sensor hub module */

  /**
   * @brief set the sensor hub ref class
   */
  public void setSensorHub (SensorAdapter sensorHub) {
    this.sensorHub = sensorHub;
  }

  /**
   * @brief add and notify item to/from the sensor list
   */
  public void addSensor(SensorItem ref) {
    // contains() uses equals(), so adding an equal item twice neither grows the list nor fires a
    // second add event.
    if (!sensors.contains(ref)) {
      sensors.add(ref);
      changeSupport.firePropertyChange ("SensorViewModel::sensorListItemsAdd", null, ref);
    }
  }

  /**
   * @brief get the sensor hub module class
   */
  public SensorAdapter getSensorHub () {
    return sensorHub;
  }

  /**
   * @brief get the sensor list
   */
  public ArrayList<SensorItem> getSensors() {
    return sensors;
  }

  /**
   * @brief callback for the PropertyChangeSupport
   *
   * @param p is the PropertyChangedEvent object, which carries also a tag for the operator
   */
  public void propertyChange (PropertyChangeEvent p) {
    // Any name not listed here is ignored. A null property name throws NullPointerException.
    switch (p.getPropertyName ()) {
      case "SensorFragment::onItemClick":
        changeSupport.firePropertyChange ("SensorViewModel::onSensorFragmentItemClick", null, p.getNewValue ());
        break;

      case "toBeActivatedFragmentIdentifier":
        changeSupport.firePropertyChange ("WhateverViewModel::toBeActivatedFragmentIdentifier", null, p.getNewValue ());
        break;

      case "activeFragmentIdentifier":
        changeSupport.firePropertyChange ("WhateverViewModel::activeFragmentIdentifier", null, p.getNewValue ());
        break;

      case "Logger::sensorStatusChange":
        // The payload must be a Sensor; any other type throws ClassCastException here.
        Sensor ref = (Sensor) p.getNewValue ();
        // Every matching item is updated and reported, not just the first one. No event fires when
        // nothing matches.
        for (SensorItem sen: sensors)
          if (sen.address == ref.deviceAddress) {
            sen.connected = ref.currentState == Sensor.SensorState.STATE_CONNECTED;
            sen.label = ref.deviceName;
            sen.config = ref.flags;
            // A separate update event fires for each changed item, after all of its fields are
            // set, so listeners never see a partial update.
            changeSupport.firePropertyChange ("SensorViewModel::sensorListItemsUpdate", null, sen);
          }
        break;
    }
  }
}
