/*
 * Back-stack listener bound to a Navigator; its onBackStackChanged callback has an empty body.
 */
package app.logger;

import android.app.FragmentManager;

public class NavigatorBinder implements FragmentManager.OnBackStackChangedListener {
    public final Navigator navigator;

    public NavigatorBinder(Navigator navigator) {
        this.navigator = navigator;
    }

    @Override
    public void onBackStackChanged() {
    }
}
