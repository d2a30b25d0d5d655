package a.b.h.a;

import android.app.ActionBar;

/**
 * Stand-in for the outside action bar, on the platform's ActionBar.
 */
public class a_2 {
    public final ActionBar bar;

    public a_2(ActionBar bar) {
        this.bar = bar;
    }

    /** Shows the up arrow. */
    public void c(boolean showUp) {
        bar.setDisplayHomeAsUpEnabled(showUp);
    }

    public void a(String title) {
        bar.setTitle(title);
    }
}
