package app.logger;

/**
 * Fragment manager callback holding the navigator it was created with.
 */
public class NavigatorBinder implements a.b.g.a.k.c_2 {
    public final Navigator navigator;

    public NavigatorBinder(Navigator navigator) {
        this.navigator = navigator;
    }
}
