package a.b.g.a;

import android.app.Fragment;
import android.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * Stand-in for the outside fragment transaction record. It collects its operations, animations and
 * back-stack name and carries them onto a platform FragmentTransaction when committed.
 */
public class b_2 extends s {
    final l manager;
    final ArrayList<Consumer<FragmentTransaction>> ops = new ArrayList<>();
    /** Enter, exit, pop enter and pop exit animations. */
    public int c_4, d, e, f;
    /** May go on the back stack. */
    public boolean j = true;
    /** Goes on the back stack. */
    public boolean i;
    /** Back-stack name. */
    public String k;
    /** Id once committed. */
    public int m = -1;

    public b_2(l manager) {
        this.manager = manager;
    }

    /** op 2 replaces what the container holds, op 1 adds (container 0: no view). */
    public b_2 a(int containerId, Fragment fragment, String tag, int op) {
        ops.add(t -> {
            if (op == 2) t.replace(containerId, fragment, tag);
            else if (containerId == 0) t.add(fragment, tag);
            else t.add(containerId, fragment, tag);
        });
        return this;
    }

    public int b() {
        FragmentTransaction t = manager.fm.beginTransaction();
        t.setCustomAnimations(c_4, d, e, f);
        for (Consumer<FragmentTransaction> op : ops) op.accept(t);
        if (i) t.addToBackStack(k);
        m = t.commit();
        if (i) manager.records.put(m, this);
        return m;
    }
}
