/*
 * Non-cancelable dialog that asks for a recording's metadata text. On attach it looks up the
 * activity-scoped VisualsViewModel and registers it as a listener. Tapping OK fires
 * "DialogSetRecordingMetadata::positiveClick" with the entered text, or with null when the field
 * is empty.
 */
package app.logger;

import android.app.AlertDialog;
import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.valdavio.logger.R;
import com.valdavio.logger.VisualsViewModel;

public class MetadataDialogFragment extends BaseDialogFragment {
    /**
     * Holds the last confirmed text, and null after an empty field is confirmed.
     */
    public String metadata = "";
    public EditText metadataInput;
    public VisualsViewModel viewModel;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View metaDataDialogView = getActivity().getLayoutInflater().inflate(R.layout.recording_metadata_dialog_view, null);
        this.metadataInput = (EditText) metaDataDialogView.findViewById(R.id.recordingMetaDataTextInput);
        builder.setTitle(R.string.dialogSetRecordingMetadataTitle).setView(metaDataDialogView).setPositiveButton(R.string.dialogButtonOk, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                MetadataDialogFragment.this.metadata = MetadataDialogFragment.this.metadataInput.getText().toString();
                // An empty entry is reported as null, so listeners can tell "no metadata" apart
                // from an empty string.
                if (MetadataDialogFragment.this.metadata.isEmpty()) {
                    MetadataDialogFragment.this.metadata = null;
                }
                MetadataDialogFragment.this.changeSupport.firePropertyChange("DialogSetRecordingMetadata::positiveClick", null, MetadataDialogFragment.this.metadata);
            }
        });
        // With no negative button and no cancelling, OK is the only way to close the dialog.
        setCancelable(false);
        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // ViewModelProviders scopes the model to the activity, so this is the same instance the
        // activity's other screens get; the fragment must be attached to an activity for this
        // call.
        this.viewModel = ViewModelProviders.of(getActivity()).get(VisualsViewModel.class);
        // addListenerIfAbsent prevents a second registration when the fragment is attached again.
        addListenerIfAbsent(this.viewModel);
    }
}
