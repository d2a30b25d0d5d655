package a.b.g.a;

import android.app.Activity;

/**
 * Stand-in for the outside fragment-hosting activity, on the platform's Activity. It owns the
 * view models (see a.a.b.r) and one fragment manager wrapper over the platform's manager; back pops
 * its back stack first.
 */
public class g extends Activity {
    public l fragments;

    public k getSupportFragmentManager() {
        if (fragments == null) fragments = new l(getFragmentManager());
        return fragments;
    }

    @Override
    public void onBackPressed() {
        if (!getFragmentManager().popBackStackImmediate()) super.onBackPressed();
    }
}
