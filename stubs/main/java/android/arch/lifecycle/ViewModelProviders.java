package android.arch.lifecycle;

import android.app.Activity;

import java.util.WeakHashMap;

/**
 * Stand-in for the outside view-model providers: one provider per activity, so a fragment, its
 * dialog and the activity share each view model.
 */
public class ViewModelProviders {
    static final WeakHashMap<Activity, ViewModelProvider> providers = new WeakHashMap<>();

    public static synchronized ViewModelProvider of(Activity activity) {
        return providers.computeIfAbsent(activity, owner -> new ViewModelProvider());
    }
}
