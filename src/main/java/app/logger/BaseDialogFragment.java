package app.logger;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Dialog base that lets each listener register once on its change support.
 */
public abstract class BaseDialogFragment extends a.b.g.a.d_2 implements PropertyChangeListener {
    public final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    /**
     * Compares with equals, so a listener equal to a registered one is not added a second time.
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

    /**
     * Unlike the fragment base, the cast activity is held in a local only and not stored.
     */
    @Override
    public void a(Context context) {
        super.a(context);
        if (context instanceof Activity) {
            a.b.g.a.g activity = (a.b.g.a.g) context;
        }
    }

    public void propertyChange(PropertyChangeEvent evt) {
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
    }
}
