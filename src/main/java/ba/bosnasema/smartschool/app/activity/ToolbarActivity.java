/*
 * Lets code get an activity's toolbar through a single getter.
 */
package ba.bosnasema.smartschool.app.activity;

import android.support.v7.widget.Toolbar;

public interface ToolbarActivity {

    Toolbar getToolbar();

}
