package a.b.h.a;

import android.widget.Toolbar;

import a.b.g.a.g;

/**
 * Stand-in for the outside toolbar activity base class: the toolbar becomes the platform's action
 * bar.
 */
public class m extends g {
    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public a_2 l() {
        return new a_2(getActionBar());
    }
}
