package app.recorder;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;

import app.logger.DataProcessor;
import app.pipeline.Statistics;
import app.pipeline.StatisticsAccumulator;
import app.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.valdavio.logger.RecordingsViewModel;

import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Single shared recorder whose state, start time and duration apply to every entry of the static
 * recordings list at once.
 */
public class Recorder {

    ////////////////////////////////////////////////////////////////////////
    // VARIABLES
    ////////////////////////////////////////////////////////////////////////

    // The state machine
    public enum RecorderState {
        STATE_RECORDING,
        STATE_NOTRECORDING
    }

    public RecorderState state;     // the current state of the state machine

    // Supporting references
    public static Context context;
    public static Activity viewModelProvider;

    public static DataProcessor dataProcessor;  // the accumulator storage

    public static ArrayList<Recording> recordings = new ArrayList<>();
    public long startTime;          // the time when the recording was started
    public long duration;           // the duration of the recording

    // signalling to GUI elements
    public final PropertyChangeSupport changeSupport;

    ////////////////////////////////////////////////////////////////////////
    // SINGLETON SETUP
    ////////////////////////////////////////////////////////////////////////

    // singleton instance
    public static final Recorder INSTANCE = new Recorder();

    // constructor
    public Recorder() {
        state = RecorderState.STATE_NOTRECORDING;
        changeSupport = new PropertyChangeSupport(this);
    }

    ////////////////////////////////////////////////////////////////////////
    // METHODS
    ////////////////////////////////////////////////////////////////////////

    /* setRecording
     * method that triggers the new recording session and/or
     * end the current one.
     */
    public boolean setRecording(boolean status) {

        // The recorder (already) refuses to schedule same state
        if (status && (state == RecorderState.STATE_RECORDING)) {
            // Asking for the current state again is accepted as success, so listeners are not
            // notified twice and startTime is not reset.
            return true;
        }

        if (!status && (state == RecorderState.STATE_NOTRECORDING)) {
            return true;
        }

        // This is for starting the recording
        if (status) {
            state = RecorderState.STATE_RECORDING;
            changeSupport.firePropertyChange
                    ("recorderStatus", RecorderState.STATE_NOTRECORDING, RecorderState.STATE_RECORDING);
            // Every pending recording gets this same start time, and it also forms part of each
            // file name written on stop.
            startTime = System.currentTimeMillis();
            for (Recording item : recordings) {
                item.startTime = startTime;
            }
            return true;
        }


        // This is for stopping the recording
        else {

            // Notify the change
            state = RecorderState.STATE_NOTRECORDING;
            // Duration is measured before listeners hear of the stop, so it holds the final value
            // when they react.
            duration = System.currentTimeMillis() - startTime;
            changeSupport.firePropertyChange
                    ("recorderStatus", RecorderState.STATE_RECORDING, RecorderState.STATE_NOTRECORDING);

            // The outer loop runs once per recording, and each pass writes the file of that
            // recording once its data and duration are set. The exists check below stops any file
            // from being rewritten.
            for (Recording item : recordings) {

                // Obtaining the view model (for saving the data)
                RecordingsViewModel session =
                        ViewModelProviders.of(viewModelProvider).get(RecordingsViewModel.class);


                // Setting data and generating the json
                item.duration = duration;
                // Each recording takes the statistics object currently held by its sensor's
                // accumulator.
                Statistics data = ((StatisticsAccumulator) dataProcessor.getSensor(item.sensorId).accumulator).stats;
                item.data = data;

                // ok only reflects failures in this pass. A file that already exists is skipped
                // and does not clear ok.
                boolean ok = true;
                for (Recording rec : Collections.singletonList(item)) {
                    String message;
                    Gson gson = new Gson();
                    // A null entry is serialised as the JSON null element, but it still reaches
                    // rec.sensorId in the file name below.
                    if (rec == null) {
                        JsonNull element = JsonNull.INSTANCE;
                        StringWriter out = new StringWriter();
                        try {
                            gson.toJson(element, gson.newJsonWriter(out));
                        } catch (IOException e) {
                            throw new JsonIOException(e);
                        }
                        message = out.toString();
                    }
                    else {
                        StringWriter out = new StringWriter();
                        try {
                            gson.toJson(rec, Recording.class, gson.newJsonWriter(out));
                        } catch (IOException e) {
                            throw new JsonIOException(e);
                        }
                        message = out.toString();
                    }

                    // building the file name of the recording
                    String filename = TextUtils.newBuilder("RS.")
                            .append(rec.sensorId).append(".")
                            .append(rec.sensorName).append(rec.startTime).toString();
                    File out = new File(context.getFilesDir(), filename);

                    // If the file does not exist already for sure
                    if (!out.exists()) {
                        try {
                             // create file and store the json
                             out.createNewFile();
                             // Append mode on a file that was just created means the file holds
                             // exactly this one JSON document.
                             PrintWriter stats = new PrintWriter(new FileWriter(out, true));
                             stats.print(message);
                             stats.close();

                        } catch (IOException e) {
                            // A failed write leaves ok false, so the recording is not added to the
                            // view model storage.
                            ok = false;
                            e.printStackTrace();
                        }
                    }

                }

                // If all writing has been successful go ahead (the storing won't be triggered if not)
                if (ok)
                    session.getStorage().add(item);
                else
                    System.out.println("Recorder::setRecording error while storing recording!");
            }

            return true;
        }
    }

    /* deleteRecording
     * method that deletes the file of the given recording
     */
    public boolean deleteRecording(Recording recording) {

        // search for file using String objects (so the first occurrence is fine)
        String filename = TextUtils.newBuilder("RS.")
                .append(recording.sensorId).append(".")
                .append(recording.sensorName).append(recording.startTime).toString();

        // The comparison ignores case, and only the first match is deleted before returning.
        for (String entry : context.fileList()) {
            if (entry.equalsIgnoreCase(filename)) {
                new File(context.getFilesDir(), entry).delete();
                return true;
            }
        }

        // False means no stored file matched the name built from this recording.
        return false;
    }

    /* loadRecordings
     * method that loads all stored recordings from the files directory
     */
    public static ArrayList<Recording> loadRecordings() {

        // The variables
        String line;
        ArrayList<Recording> recordings = new ArrayList<>();

        // initialise gson
        Gson gson = new Gson();

        // Try to get a list of files in the data folder
        for (String entry : context.fileList()) {
            // Only files with the "RS." prefix written by setRecording are treated as recordings.
            if (entry.startsWith("RS.")) {

                // Constructing the File and BufferedReader
                File in = new File(context.getFilesDir(), entry);
                BufferedReader stats = null;
                // The text is reset for each file, so if the read fails the parser gets whatever
                // was collected before the exception, possibly nothing.
                line = "";

                // Iterate on the lines and catch any exception (only reading)
                try {

                    // creating the reader -> main interface
                    stats = new BufferedReader(new FileReader(in));

                    // instructions to read the entire text and obtaining the string representation of
                    // the stored history
                    String next;
                    while ((next = stats.readLine()) != null) {
                        // Lines are joined again with a newline, which keeps the JSON text
                        // parseable.
                        line += next;
                        line += "\n";
                    }
                    stats.close();
                } catch (Exception e) {
                    System.out.println
                            ("Recorder::retrieveRecordingSessions unable to read file " + entry);
                }

                // Parsing the whole string and obtaining the Recording object
                Recording recording = gson.fromJson(line, Recording.class);
                recordings.add(recording);

            }
        }

        // Sorted by startTime in ascending order, following Recording.compareTo.
        Collections.sort(recordings);
        return recordings;
    }

    public void clearRecordings() {
        recordings.clear();
    }

    public void addRecording(Recording recording) {
        recordings.add(recording);
    }
}
