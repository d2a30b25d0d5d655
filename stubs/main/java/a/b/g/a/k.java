package a.b.g.a;

import android.app.Fragment;

/**
 * Stand-in for the outside fragment manager; {@link l} hands each call on to the platform's
 * FragmentManager.
 */
public abstract class k {
    /** Back-stack listener type. */
    public interface c_2 {
    }

    /** Begins a transaction. */
    public abstract s a();

    /** Pops the back stack to the entry with that id (flags 1: that entry too). */
    public abstract void a(int id, int flags);

    /** The fragment added under that tag, or null. */
    public abstract Fragment a(String tag);
}
