/*
 * Yes/No confirmation for deleting a recording. On attach it registers the activity-scoped
 * RecordingsViewModel as a listener. Each button fires its own event name with the value true, so
 * listeners tell the answers apart by name only. RecordingsFragment stores the recording to delete
 * in that view model before showing this dialog.
 */
package app.logger;

import android.app.AlertDialog;
import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.valdavio.logger.R;
import com.valdavio.logger.RecordingsViewModel;

public class RecordingDeleteDialogFragment extends BaseDialogFragment {
    public RecordingsViewModel viewModel;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.viewModel = ViewModelProviders.of(getActivity()).get(RecordingsViewModel.class);
        // addListenerIfAbsent keeps a repeated attach from registering the view model twice.
        addListenerIfAbsent(this.viewModel);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.recordingDeleteConfirmationText).setPositiveButton(R.string.dialogButtonYes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The value carries no data; the recording to delete is the one selected in the
                // view model.
                RecordingDeleteDialogFragment.this.changeSupport.firePropertyChange("RecordingDeleteConfirmationFragment::positiveClick", null, true);
            }
        }).setNegativeButton(R.string.dialogButtonNo, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                RecordingDeleteDialogFragment.this.changeSupport.firePropertyChange("RecordingDeleteConfirmationFragment::negativeClick", null, true);
            }
        });
        return builder.create();
    }
}
