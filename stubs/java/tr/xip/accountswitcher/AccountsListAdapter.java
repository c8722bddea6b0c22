// A small stand-in for the AccountSwitcher library (tr.xip.accountswitcher, not served by any
// registry), written for this project.
package tr.xip.accountswitcher;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Fills one row of the accounts list. The switcher has already set the title and subtitle from
 * the account when this is called.
 */
public interface AccountsListAdapter {

    void getItem(Account account, ImageView avatar, TextView title, TextView subtitle);
}
