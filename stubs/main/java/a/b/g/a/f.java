package a.b.g.a;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the outside fragment base class, on the platform's Fragment: the platform's
 * lifecycle calls the short-named hooks the app's fragments override.
 */
public class f extends Fragment {
    public boolean H;
    /** This fragment's manager, set once attached. */
    public k s;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        s = ((g) getActivity()).getSupportFragmentManager();
        a(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        a(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        a(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        z();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        u();
    }

    /** Attached. */
    public void a(Context context) {
    }

    /** Activity created: the view is in the activity. */
    public void a(Bundle savedInstanceState) {
    }

    /** Creates the view. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** View created. */
    public void a(View view, Bundle savedInstanceState) {
    }

    /** Resumed. */
    public void z() {
    }

    /** Destroyed. */
    public void u() {
    }

    public g e() {
        return (g) getActivity();
    }

    public Context i() {
        return getContext();
    }
}
