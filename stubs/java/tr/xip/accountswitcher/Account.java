// A small stand-in for the AccountSwitcher library (tr.xip.accountswitcher, not served by any
// registry), written for this project.
package tr.xip.accountswitcher;

import android.graphics.drawable.Drawable;

/**
 * An entry of an {@link AccountSwitcher}. Avatar and cover may be null.
 */
public interface Account {

    String getAccountSwitcherTitle();

    String getAccountSwitcherSubtitle();

    Drawable getAccountSwitcherAvatar();

    Drawable getAccountSwitcherCover();
}
