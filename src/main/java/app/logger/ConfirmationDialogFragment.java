/*
 * Generic OK dialog. The caller sets message and eventName before showing it, and tapping OK fires
 * an event under that name, with value true, to the listeners of the inherited change support.
 */
package app.logger;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.valdavio.logger.R;

public class ConfirmationDialogFragment extends BaseDialogFragment {
    /**
     * Used as the property name of the fired event, which listeners switch on.
     */
    public String eventName;
    public String message;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(this.message).setPositiveButton(R.string.dialogButtonOk, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Because the old value is null, PropertyChangeSupport never suppresses this event
                // as unchanged.
                ConfirmationDialogFragment.this.changeSupport.firePropertyChange(ConfirmationDialogFragment.this.eventName, null, true);
            }
        });
        return builder.create();
    }
}
