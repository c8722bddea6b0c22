/*
 * Lets code get an activity's secondary-title toolbar through one getter.
 */
package ba.bosnasema.smartschool.app.activity;

import ba.bosnasema.smartschool.common.widget.SecondaryTitleToolbar;

public interface SecondaryTitleToolbarActivity {

    SecondaryTitleToolbar getSecondaryTitleToolbar();

}
