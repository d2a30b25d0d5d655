/*
 * Base activity that wraps every content layout in a shared toolbar layout with a navigation
 * drawer. setContentView always installs the toolbar layout, makes its Toolbar the action bar, and
 * inflates the requested layout into the main fragment container, which is also where Navigator
 * places screen fragments.
 */
package app.logger;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import com.valdavio.logger.R;

import java.beans.PropertyChangeListener;

public abstract class ToolbarActivity extends FragmentActivity implements PropertyChangeListener {
    public FrameLayout fragmentContainer;
    /**
     * Its fragmentManager is not assigned here and has to be set before Navigator can replace
     * fragments or show dialogs.
     */
    public Navigator navigator = new Navigator();
    public Toolbar toolbar;

    public void onBackPressed() {
        // Back first closes an open drawer; only when the drawer is closed does the default back
        // handling run.
        if (((DrawerLayout) findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START)) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(Gravity.START);
            return;
        }
        super.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public void setContentView(int resourceId) {
        // The requested layout is not used as the root; it is inflated into the container below
        // instead.
        super.setContentView(R.layout.activity_with_toolbar);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.fragmentContainer = (FrameLayout) findViewById(R.id.mainFragmentContainer);
        // Must happen before the fragments' onViewCreated, which read getActionBar and expect this
        // toolbar.
        setActionBar(this.toolbar);
        getLayoutInflater().inflate(resourceId, this.fragmentContainer);
    }
}
