/*
 * Lists stored recordings and lets the user open or delete one. It shares the activity-scoped
 * RecordingsViewModel, which keeps the list adapter and the selected recording, and the fragment
 * and view model listen to each other. A tap fires "RecordingsFragment::onItemClick" with the
 * recording. A long press selects the recording and shows a delete dialog; the answer comes back
 * as a view model event handled in propertyChange, which deletes the recording and clears the
 * selection.
 */
package app.logger;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.recorder.Recording;
import app.recorder.RecordingAdapter;

import com.valdavio.logger.R;
import com.valdavio.logger.RecordingsViewModel;

import java.beans.PropertyChangeEvent;

public class RecordingsFragment extends BaseFragment {
    public static FragmentIdentifier identifier = new FragmentIdentifier(FragmentIdentifier.FragmentType.RecordingsFragment);
    public RecordingsViewModel viewModel;

    public class RecordingClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // A selected recording means a delete confirmation is pending, so taps are ignored
            // until propertyChange clears the selection.
            if (RecordingsFragment.this.viewModel.getSelectedRecording() == null) {
                RecordingsFragment.this.changeSupport.firePropertyChange("RecordingsFragment::onItemClick", null, (Recording) adapterView.getItemAtPosition(i));
            }
        }
    }

    public class RecordingLongClickListener implements AdapterView.OnItemLongClickListener {
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The selection must be stored before the dialog is shown, because the answer is
            // handled later from the view model's state.
            RecordingsFragment.this.viewModel.setSelectedRecording((Recording) adapterView.getItemAtPosition(i));
            new RecordingDeleteDialogFragment().show(RecordingsFragment.this.getFragmentManager(), "RecordingDeleteConfirmationFragment");
            // Returns false, which leaves the long press unconsumed.
            return false;
        }
    }

    public FragmentIdentifier getIdentifier() {
        return identifier;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.viewModel = ViewModelProviders.of(getActivity()).get(RecordingsViewModel.class);
        // Registration runs in both directions, and addListenerIfAbsent keeps repeated activity
        // creation from adding duplicates.
        this.viewModel.addListenerIfAbsent(this);
        addListenerIfAbsent(this.viewModel);
        // The adapter is created once and kept in the view model, so later fragment instances
        // reuse it and its contents.
        if (this.viewModel.getStorage() == null) {
            RecordingsViewModel recordingsViewModel = this.viewModel;
            recordingsViewModel.setStorage(new RecordingAdapter(this.activity, 0, recordingsViewModel.getRecordingList()));
        }
        // Found through the activity because by now this fragment's inflated layout is part of the
        // activity's view tree.
        ListView recordingsList = (ListView) this.activity.findViewById(R.id.viewRecordingsList);
        recordingsList.setAdapter(this.viewModel.getStorage());
        recordingsList.setOnItemClickListener(new RecordingClickListener());
        recordingsList.setOnItemLongClickListener(new RecordingLongClickListener());
        // Announces this screen each time its activity is created; the listeners registered above,
        // including the view model, receive the event.
        this.changeSupport.firePropertyChange("activeFragmentIdentifier", null, identifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recordings, container, false);
    }

    @Override
    public void onDestroy() {
        // Removes both registrations made in onActivityCreated, so the activity-scoped view model
        // stops sending events to a destroyed fragment.
        this.viewModel.removeListener(this);
        this.changeSupport.removePropertyChangeListener(this.viewModel);
        super.onDestroy();
    }

    public void propertyChange(PropertyChangeEvent evt) {
        switch (evt.getPropertyName()) {
            case "RecordingsViewModel::RecordingDeleteConfirmationFragmentPositiveClick":
                // Deletes from storage first, and removes the recording from the adapter only when
                // deleteRecording reports success.
                if (this.viewModel.getSelectedRecording() != null
                        && this.viewModel.getRecordings().deleteRecording(this.viewModel.getSelectedRecording())) {
                    // Adapter changes must run on the main thread, and this event may arrive on
                    // another thread.
                    this.activity.runOnUiThread(new Runnable() {
                        public void run() {
                            RecordingsFragment.this.viewModel.getStorage().remove(RecordingsFragment.this.viewModel.getSelectedRecording());
                        }
                    });
                }
                break;
            case "RecordingsViewModel::RecordingDeleteConfirmationFragmentNegativeClick":
                break;
            // Unrelated events return early so they leave the selection untouched.
            default:
                return;
        }
        // Reached for both answers; clearing the selection ends the pending confirmation, so taps
        // work again.
        this.viewModel.setSelectedRecording(null);
    }
}
