/*
 * Fills account switcher rows by setting only the avatar, and only when the account has one; title
 * and subtitle are left untouched.
 */
package ba.bosnasema.smartschool.widget.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import tr.xip.accountswitcher.Account;
import tr.xip.accountswitcher.AccountsListAdapter;

public class SiblingsListAdapter implements AccountsListAdapter {

    @Override
    public void getItem(Account account, ImageView avatar, TextView title, TextView subtitle) {
        if (account.getAccountSwitcherAvatar() != null) {
            avatar.setImageDrawable(account.getAccountSwitcherAvatar());
        }
    }
}
