/*
 * Non-cancelable dialog that displays a progress layout with the text from message. message must
 * be set before the dialog is created, because it is copied into the TextView only at creation.
 */
package app.logger;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valdavio.logger.R;

public class ProgressDialogFragment extends BaseDialogFragment {
    public String message = "";
    /**
     * Holds the view created in onCreateDialog, and is null before that.
     */
    public TextView progressTextView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View progressDialogView = getActivity().getLayoutInflater().inflate(R.layout.dialogfragment_progress, null);
        this.progressTextView = (TextView) progressDialogView.findViewById(R.id.progressTextView);
        this.progressTextView.setText(this.message);
        builder.setView(progressDialogView);
        // The user cannot dismiss this dialog with back or an outside touch; only code can close
        // it.
        setCancelable(false);
        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
}
