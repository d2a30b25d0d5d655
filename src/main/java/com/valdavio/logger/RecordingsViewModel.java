package com.valdavio.logger;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.recorder.Recorder;
import app.recorder.Recording;
import app.recorder.RecordingAdapter;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

/**
 * @brief viewModel for the RecordingsFragment and the RecordingDeleteConfirmationFragment
 *        handles the drawing to the canvas on recording selection
 */
public class RecordingsViewModel extends BaseViewModel {

  public Canvas canvas; /**< @brief the drawing canvas */

  public Recorder recordings; /**< @brief instance of the recording loader module */

  public RecordingAdapter storage; /**< @brief storage adapter */

  public Bitmap bitmap; /**< @brief the drawing bitmap */

  public boolean canvasReady = false; /**< @brief canvas ready flag */

  public boolean visible = false; /**< @brief make the fragment visible or not */

  public Recording selectedRecording; /**< @brief selected recording */

  public Recording statisticsRecording; /**< @brief recording whose statistics are shown */

  /**
   * @brief set the inner bitmap and the generated canvas from it
   *
   * @param bitmap - the drawing bitmap
   */
  public void setBitmap (Bitmap bitmap) {
    // The canvas is built before the field is assigned. If Canvas rejects the bitmap (Android
    // requires a mutable one), the old bitmap and canvas stay paired.
    this.canvas = new Canvas (bitmap);
    this.bitmap = bitmap;
  }

  /**
   * @brief set the recordings loader class for later recording management
   */
  public void setRecordings (Recorder recordings) {
    this.recordings = recordings;
  }

  /**
   * @brief set the selected recordings on the UI
   */
  public void setSelectedRecording (Recording recording) {
    this.selectedRecording = recording;
  }

  /**
   * @brief set the storage adapter
   */
  public void setStorage(RecordingAdapter storage) {
    this.storage = storage;
  }

  /**
   * @brief mark whether we should show or dont show this fragment from the activity
   */
  public void setVisible(boolean visibility) {
    this.visible = visibility;
  }

  /**
   * @brief get the bitmap object for rendering
   */
  public Bitmap getBitmap() {
    return bitmap;
  }

  /**
   * @brief set the recording whose statistics are shown
   */
  public void setStatisticsRecording(Recording recording) {
    this.statisticsRecording = recording;
  }

  /**
   * @brief mark the canvas as ready for rendering
   */
  public void setCanvasReady(boolean canvasReady) {
    this.canvasReady = canvasReady;
  }

  /**
   * @brief get the canvas object for later redendering
   */
  public Canvas getCanvas() {
    return canvas;
  }

  /**
   * @brief get the current selected recording
   */
  public Recording getSelectedRecording() {
    return selectedRecording;
  }

  /**
   * @brief get the loader module
   */
  public Recorder getRecordings () {
    return recordings;
  }

  /**
   * @brief get the recording whose statistics are shown
   */
  public Recording getStatisticsRecording() {
    return statisticsRecording;
  }

  /**
   * @brief get the storage instance
   */
  public RecordingAdapter getStorage() {
    return storage;
  }

  /**
   * @brief get the fragment visible flag
   */
  public boolean isVisible() {
    return visible;
  }

  /**
   * @brief check if canvas is ready to perform redering
   */
  public boolean isCanvasReady() {
    return canvasReady;
  }

  /**
   * @brief notify the activity about the canvas to start the rendering
   */
  public void notifyCanvasReady() {
    // The old value is null, so PropertyChangeSupport always fires this event, even when the
    // canvas was already reported ready. This method does not change canvasReady.
    changeSupport.firePropertyChange ("RecordingsViewModel::setCanvasReady", null, true);
  }

  /**
   * @brief get the list of the recordings
   */
  public ArrayList<Recording> getRecordingList () {
    // This calls a static loader on Recorder, not the instance set through setRecordings, so it
    // works even before a Recorder has been set.
    return Recorder.loadRecordings();
  }

  /**
   * @brief handles the property changes from the event Activity
   */
  public void propertyChange (PropertyChangeEvent p) {
    // Switching on a String throws NullPointerException if the event has a null property name.
    // Unmatched names are dropped without notice.
    switch (p.getPropertyName ()) {
      case "activeFragmentIdentifier":
        // Incoming fragment events are re-fired under this view model's own names, so listeners
        // subscribe only here. Each payload is passed through unchanged, with a null old value so
        // it always fires.
        changeSupport.firePropertyChange ("WhateverViewModel::activeFragmentIdentifier", null, p.getNewValue ());
        break;
      case "RecordingsFragment::onItemClick":
        changeSupport.firePropertyChange ("RecordingsViewModel::onRecordingsFragmentItemClick", null, p.getNewValue ());
        break;
      case "RecordingDeleteConfirmationFragment::positiveClick":
        changeSupport.firePropertyChange ("RecordingsViewModel::RecordingDeleteConfirmationFragmentPositiveClick", null, p.getNewValue());
        break;
      case "RecordingDeleteConfirmationFragment::negativeClick":
        changeSupport.firePropertyChange ("RecordingsViewModel::RecordingDeleteConfirmationFragmentNegativeClick", null, p.getNewValue ());
        break;
    }
  }
}
