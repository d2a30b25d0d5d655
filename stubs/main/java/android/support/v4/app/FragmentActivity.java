package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the outside fragment-hosting activity, on the platform's Activity: back pops the
 * fragment back stack first and only an empty one leaves the activity.
 */
public class FragmentActivity extends Activity {
    @Override
    public void onBackPressed() {
        // Pops the platform fragment manager here, not the library's support one.
        if (!getFragmentManager().popBackStackImmediate()) super.onBackPressed();
    }
}
