package a.b.h.g;

import android.view.MenuItem;

/**
 * Stand-in for the outside menu entry, on the platform's MenuItem.
 */
public class e1 {
    public final MenuItem item;

    public e1(MenuItem item) {
        this.item = item;
    }

    /** Its text. */
    public CharSequence l() {
        return item.getTitle();
    }
}
