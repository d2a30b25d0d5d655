/*
 * Base for the main screen fragments. Each one names itself through getIdentifier, keeps its
 * attached Activity and fires events through its own PropertyChangeSupport. On view creation, when
 * the host is a ToolbarActivity, it turns the host's action bar into an up-enabled bar titled
 * "Sensor Recorder".
 */
package app.logger;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public abstract class BaseFragment extends Fragment implements PropertyChangeListener {
    /**
     * Set in onAttach only when the context is an Activity, and null before attachment.
     */
    public Activity activity;
    public final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    /**
     * Navigator uses the returned name both as the fragment tag and as the back-stack entry name.
     */
    public abstract FragmentIdentifier getIdentifier();

    /**
     * Compares with equals, so repeated registration from lifecycle callbacks that run again adds
     * the listener only once.
     */
    public void addListenerIfAbsent(PropertyChangeListener newListener) {
        boolean existingListener = false;
        for (PropertyChangeListener l : this.changeSupport.getPropertyChangeListeners()) {
            if (l.equals(newListener)) {
                existingListener = true;
            }
        }
        if (!existingListener) {
            this.changeSupport.addPropertyChangeListener(newListener);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    public void propertyChange(PropertyChangeEvent evt) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (getActivity() != null && (getActivity() instanceof ToolbarActivity)) {
            ToolbarActivity toolbarActivity = (ToolbarActivity) getActivity();
            // ToolbarActivity.setContentView installs its toolbar as the action bar, so this bar
            // is available only after the host has set its content view.
            ActionBar ab = toolbarActivity.getActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("Sensor Recorder");
        }
    }
}
