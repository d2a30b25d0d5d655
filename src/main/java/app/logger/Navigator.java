/*
 * Swaps the screen fragments in the main container and shows dialogs through fragmentManager,
 * which must be assigned first. Each replacement is animated, tagged with the fragment's
 * identifier name and pushed onto the back stack. The reset variants first pop the existing back
 * stack before pushing the new screen.
 */
package app.logger;

import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.valdavio.logger.R;

public class Navigator {
    /**
     * While this is null, replaceFragment and showDialog do nothing, and resetAndReplaceFragment
     * needs it set.
     */
    public FragmentManager fragmentManager;
    public NavigationListener listener;

    public interface NavigationListener {
        void onNavigateUp();
    }

    public final void replaceFragment(BaseFragment fragment) {
        if (this.fragmentManager != null) {
            String name = fragment.getIdentifier().getName();
            FragmentTransaction transaction = this.fragmentManager.beginTransaction();
            // The first two animations apply to the forward transition, and the last two apply
            // when popping back.
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                    R.anim.slide_in_right, R.anim.slide_out_left);
            transaction.replace(R.id.mainFragmentContainer, fragment, name);
            String id = fragment.getIdentifier().getName();
            // A commit happens only together with adding to the back stack; a transaction that
            // disallows the back stack throws instead of being committed.
            if (transaction.isAddToBackStackAllowed()) {
                transaction.addToBackStack(id);
                transaction.commit();
                return;
            }
            throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
        }
    }

    public final void resetAndReplaceFragment(BaseFragment fragment) {
        int backStackCount = this.fragmentManager.getBackStackEntryCount();
        for (int i = 0; i < backStackCount; i++) {
            // Popping an entry inclusively also pops every entry above it, and popBackStack runs
            // asynchronously, so the count and entries read here are those of the stack before any
            // pop runs.
            int backStackId = this.fragmentManager.getBackStackEntryAt(i).getId();
            this.fragmentManager.popBackStack(backStackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        replaceFragment(fragment);
    }

    /**
     * Adding the dialog fragment without a container shows it as a dialog, and the tag lets it be
     * found later by name.
     */
    public void showDialog(BaseDialogFragment dialogItem, String tag) {
        if (this.fragmentManager != null) {
            FragmentTransaction transaction = this.fragmentManager.beginTransaction();
            transaction.add(dialogItem, tag);
            transaction.commit();
        }
    }

    /**
     * With removePrevious true, the earlier screen history is cleared first; with false, it is
     * kept below the new screen.
     */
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

    /**
     * Always pushed on top of the current history.
     */
    public void showRecordings() {
        replaceFragment(new RecordingsFragment());
    }

    public void showStatistics() {
        replaceFragment(new StatisticsFragment());
    }
}
