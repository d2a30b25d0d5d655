/*
 * Base for the app's dialog fragments. Each owns a PropertyChangeSupport through which subclasses
 * report button clicks to listeners, and addListenerIfAbsent registers a listener without creating
 * duplicates. The propertyChange and onViewCreated hooks have empty bodies here.
 */
package app.logger;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public abstract class BaseDialogFragment extends DialogFragment implements PropertyChangeListener {
    /**
     * Events fire with this fragment as their source, and every listener registered here receives
     * each event a subclass fires.
     */
    public final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    /**
     * Matches by equals, so a listener registered again on a later attach is still stored once and
     * does not receive each event twice.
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
            Activity activity = (Activity) context;
        }
    }

    public void propertyChange(PropertyChangeEvent evt) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }
}
