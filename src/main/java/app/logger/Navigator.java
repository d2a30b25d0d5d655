package app.logger;

import a.b.g.a.s;

import com.valdavio.logger.R;

/**
 * Switches the main container's fragment with slide animations and back-stack entries.
 */
public class Navigator {
    public a.b.g.a.k fragmentManager;
    public NavigationListener listener;

    public interface NavigationListener {
        void onNavigateUp();
    }

    /**
     * Does nothing when no fragment manager is set. Each replace goes on the back stack under the
     * fragment's name.
     */
    public final void replaceFragment(BaseFragment fragment) {
        if (this.fragmentManager != null) {
            String name = fragment.getIdentifier().getName();
            s transaction = this.fragmentManager.a();
            ((a.b.g.a.b_2) transaction).a(R.id.mainFragmentContainer, fragment, name, 2);
            a.b.g.a.b_2 record = (a.b.g.a.b_2) transaction;
            record.c_4 = R.anim.slide_in_left;
            record.d = R.anim.slide_out_right;
            record.e = R.anim.slide_in_right;
            record.f = R.anim.slide_out_left;
            String id = fragment.getIdentifier().getName();
            // Throws if this transaction does not allow back-stack entries.
            if (record.j) {
                record.i = true;
                record.k = id;
                record.b();
                return;
            }
            throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
        }
    }

    /**
     * Pops each back-stack entry by its id before the replace, so the new fragment starts a fresh
     * history.
     */
    public final void resetAndReplaceFragment(BaseFragment fragment) {
        int backStackCount = 0;
        if (((a.b.g.a.l) this.fragmentManager).g != null) {
            backStackCount = ((a.b.g.a.l) this.fragmentManager).g.size();
        }
        for (int i = 0; i < backStackCount; i++) {
            Integer backStackId = Integer.valueOf(((a.b.g.a.l) this.fragmentManager).g.get(i).m);
            this.fragmentManager.a(backStackId.intValue(), 1);
        }
        replaceFragment(fragment);
    }

    /**
     * Adds the dialog with no container and the given tag; without a fragment manager nothing is
     * shown.
     */
    public void showDialog(BaseDialogFragment dialogItem, String tag) {
        if (this.fragmentManager != null) {
            a.b.g.a.b_2 transaction = (a.b.g.a.b_2) this.fragmentManager.a();
            transaction.a(0, dialogItem, tag, 1);
            transaction.b();
        }
    }

    public void showSensors(boolean removePrevious) {
        SensorFragment fragment = new SensorFragment();
        if (removePrevious) {
            resetAndReplaceFragment(fragment);
        } else {
            replaceFragment(fragment);
        }
    }

    public void showVisuals(boolean removePrevious) {
        VisualsFragment fragment = new VisualsFragment();
        if (removePrevious) {
            resetAndReplaceFragment(fragment);
        } else {
            replaceFragment(fragment);
        }
    }

    public void showLipPressure(boolean removePrevious) {
        LipPressureBoxPlotFragment fragment = new LipPressureBoxPlotFragment();
        if (removePrevious) {
            resetAndReplaceFragment(fragment);
        } else {
            replaceFragment(fragment);
        }
    }

    public void showRecordings() {
        replaceFragment(new RecordingsFragment());
    }

    public void showStatistics() {
        replaceFragment(new StatisticsFragment());
    }
}
