package com.valdavio.logger;

import android.arch.lifecycle.ViewModel;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * @brief is an abstract viewmodel
 */
public abstract class BaseViewModel extends ViewModel implements PropertyChangeListener {

  /**
   * @brief instance of the property change helper class
   */
  public final PropertyChangeSupport changeSupport = new PropertyChangeSupport (this);

  /**
   * @brief add a new listener if it is not present in the listener chain
   *
   * @param newListener - the new listener
   */
  public void addListenerIfAbsent(PropertyChangeListener newListener) {
    // The listener array is a copy, so the loop scans a snapshot. Duplicates are detected with
    // equals(), not identity.
    PropertyChangeListener[] propertyChangeListeners = changeSupport.getPropertyChangeListeners ();
    boolean present = false;
    for(PropertyChangeListener listener: propertyChangeListeners)
      if(listener.equals(newListener))
        present = true;
    // PropertyChangeSupport accepts the same listener more than once and would then deliver each
    // event to it twice.
    if (!present)
      changeSupport.addPropertyChangeListener(newListener);
  }

  /**
   * @brief removes a listener from the change support helper class
   */
  public void removeListener(PropertyChangeListener listener) {
    changeSupport.removePropertyChangeListener(listener);
  }
}
