package com.valdavio.logger;

import app.logger.DataProcessor;

import java.beans.PropertyChangeEvent;

/**
 * @brief viewModel for the VisualsFragment and the recording metadata dialog
 */
public class VisualsViewModel extends BaseViewModel {

  /**
   * @brief get the logger holding the sensors and the recorder
   */
  public DataProcessor getLogger () {
    // This returns the shared singleton, not a per-view-model instance.
    return DataProcessor.INSTANCE;
  }

  /**
   * @brief handles the property changes from the fragments, the dialog and the logger
   */
  public void propertyChange (PropertyChangeEvent p) {
    // Each handled event is re-fired under a new name with a null old value. PropertyChangeSupport
    // therefore delivers repeated new values, and drops only a null new value.
    switch (p.getPropertyName ()) {
      case "DialogSetRecordingMetadata::positiveClick":
        changeSupport.firePropertyChange ("VisualsViewModel::setRecordingMetadata", null, p.getNewValue ());
        break;

      case "Logger::sensorStatusChange":
        changeSupport.firePropertyChange ("VisualsViewModel::sensorStatusChange", null, p.getNewValue ());
        break;

      // The two fragment identifiers are re-fired under the WhateverViewModel:: names that
      // MainActivity.propertyChange switches on.
      case "activeFragmentIdentifier":
        changeSupport.firePropertyChange ("WhateverViewModel::activeFragmentIdentifier", null, p.getNewValue ());
        break;

      case "toBeActivatedFragmentIdentifier":
        changeSupport.firePropertyChange ("WhateverViewModel::toBeActivatedFragmentIdentifier", null, p.getNewValue ());
        break;
    }
  }
}
