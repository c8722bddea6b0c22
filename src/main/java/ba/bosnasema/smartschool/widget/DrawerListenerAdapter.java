package ba.bosnasema.smartschool.widget;

import android.support.v4.widget.DrawerLayout;

/**
 * DrawerLayout.DrawerListener whose methods all do nothing, so subclasses override only the
 * events they need.
 */
public class DrawerListenerAdapter extends DrawerLayout.SimpleDrawerListener {
}
