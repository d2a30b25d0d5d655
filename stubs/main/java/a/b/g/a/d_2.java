package a.b.g.a;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * Stand-in for the outside dialog fragment base class, on the platform's DialogFragment: the
 * platform's lifecycle calls the short-named hooks the app's dialogs override.
 */
public class d_2 extends DialogFragment {
    /** Cancelable. */
    public boolean b0 = true;
    /** The dialog once made. */
    public Dialog e0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        a(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        a(view, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        e0 = h(savedInstanceState);
        return e0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setCancelable(b0);
    }

    public void a(Context context) {
    }

    public void a(View view, Bundle savedInstanceState) {
    }

    /** Creates the dialog. */
    public Dialog h(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    public g e() {
        return (g) getActivity();
    }

    public g D() {
        return (g) getActivity();
    }

    /** Shows this dialog under the tag. */
    public void a(k manager, String tag) {
        show(((l) manager).fm, tag);
    }

    /** Dismisses it (true: allowing state loss). */
    public void d(boolean allowStateLoss) {
        if (allowStateLoss) dismissAllowingStateLoss();
        else dismiss();
    }
}
