package a.b.g.a;

import android.app.Fragment;
import android.app.FragmentManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for the outside fragment manager's implementation, on the platform's FragmentManager.
 * {@code g} follows the platform's back stack, oldest entry first.
 */
public class l extends k {
    public final FragmentManager fm;
    public final ArrayList<b_2> g = new ArrayList<>();
    final HashMap<Integer, b_2> records = new HashMap<>();

    public l(FragmentManager fm) {
        this.fm = fm;
        fm.addOnBackStackChangedListener(() -> {
            g.clear();
            for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                g.add(records.get(fm.getBackStackEntryAt(i).getId()));
            }
        });
    }

    @Override
    public s a() {
        return new b_2(this);
    }

    @Override
    public void a(int id, int flags) {
        fm.popBackStack(id, flags);
    }

    @Override
    public Fragment a(String tag) {
        return fm.findFragmentByTag(tag);
    }
}
