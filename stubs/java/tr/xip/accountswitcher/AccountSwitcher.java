// A small stand-in for the AccountSwitcher library (tr.xip.accountswitcher, not served by any
// registry), written for this project.
package tr.xip.accountswitcher;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A header showing the current account (avatar, title and subtitle over the cover). Tapping the
 * header opens or closes the list of the other accounts below it; picking one makes it current.
 * Built in code, without resources.
 */
public class AccountSwitcher extends LinearLayout {

    private final List<Account> mAccounts = new ArrayList<>();
    private Account mCurrentAccount;
    private boolean mListShown;

    private AccountsListAdapter mListAdapter;
    private OnAccountChangeListener mOnAccountChangeListener;
    private OnAccountsListToggleListener mOnAccountsListToggleListener;

    private ImageView mCover;
    private ImageView mAvatar;
    private TextView mTitle;
    private TextView mSubtitle;
    private LinearLayout mList;

    public AccountSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        FrameLayout header = new FrameLayout(context);
        header.setBackgroundColor(Color.DKGRAY);
        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccountsList(!mListShown);
            }
        });
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, dp(160)));

        mCover = new ImageView(context);
        mCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        header.addView(mCover, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mAvatar = new ImageView(context);
        FrameLayout.LayoutParams avatarParams = new FrameLayout.LayoutParams(dp(64), dp(64));
        avatarParams.setMargins(dp(16), dp(24), dp(16), 0);
        header.addView(mAvatar, avatarParams);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(dp(16), 0, dp(16), dp(12));
        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setTextSize(16);
        mSubtitle = new TextView(context);
        mSubtitle.setTextColor(Color.WHITE);
        texts.addView(mTitle);
        texts.addView(mSubtitle);
        header.addView(texts, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        mList = new LinearLayout(context);
        mList.setOrientation(VERTICAL);
        mList.setVisibility(GONE);
        addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setListAdapter(AccountsListAdapter adapter) {
        mListAdapter = adapter;
        notifyDataSetChanged();
    }

    public void setOnAccountChangeListener(OnAccountChangeListener listener) {
        mOnAccountChangeListener = listener;
    }

    public void setOnAccountsListToggleListener(OnAccountsListToggleListener listener) {
        mOnAccountsListToggleListener = listener;
    }

    /**
     * Also clears the current account.
     */
    public void removeAllAccounts() {
        mAccounts.clear();
        mCurrentAccount = null;
        notifyDataSetChanged();
    }

    /**
     * When no account is current, the last one added becomes current, without a change event.
     */
    public void addAccounts(List<? extends Account> accounts) {
        mAccounts.addAll(accounts);
        if (mCurrentAccount == null && !accounts.isEmpty()) {
            mCurrentAccount = accounts.get(accounts.size() - 1);
        }
        notifyDataSetChanged();
    }

    public List<Account> getAccounts() {
        return mAccounts;
    }

    /**
     * Fires {@link OnAccountChangeListener#onAccountChanged} only when the account differs from
     * the current one.
     */
    public void setCurrentAccount(Account account) {
        if (account == mCurrentAccount) {
            return;
        }
        Account oldAccount = mCurrentAccount;
        mCurrentAccount = account;
        notifyDataSetChanged();
        if (mOnAccountChangeListener != null) {
            mOnAccountChangeListener.onAccountChanged(oldAccount, account);
        }
    }

    /**
     * Fires {@link OnAccountsListToggleListener#onAccountsListToggle} only when the list changes
     * between shown and hidden.
     */
    public void showAccountsList(boolean show) {
        if (show == mListShown) {
            return;
        }
        mListShown = show;
        mList.setVisibility(show ? VISIBLE : GONE);
        if (mOnAccountsListToggleListener != null) {
            mOnAccountsListToggleListener.onAccountsListToggle(show
                    ? OnAccountsListToggleListener.ToggleAction.OPEN
                    : OnAccountsListToggleListener.ToggleAction.CLOSE);
        }
    }

    /**
     * Redraws the header and the rows from the accounts, e.g. after their images changed.
     */
    public void notifyDataSetChanged() {
        Account current = mCurrentAccount;
        mTitle.setText(current != null ? current.getAccountSwitcherTitle() : null);
        mSubtitle.setText(current != null ? current.getAccountSwitcherSubtitle() : null);
        mAvatar.setImageDrawable(current != null ? current.getAccountSwitcherAvatar() : null);
        mCover.setImageDrawable(current != null ? current.getAccountSwitcherCover() : null);

        mList.removeAllViews();
        for (final Account account : mAccounts) {
            if (account != current) {
                mList.addView(createRow(account));
            }
        }
    }

    private View createRow(final Account account) {
        Context context = getContext();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(16), dp(8), dp(16), dp(8));
        row.setMinimumHeight(dp(56));
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccountsList(false);
                setCurrentAccount(account);
            }
        });

        ImageView avatar = new ImageView(context);
        LayoutParams avatarParams = new LayoutParams(dp(40), dp(40));
        avatarParams.rightMargin = dp(16);
        row.addView(avatar, avatarParams);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        TextView title = new TextView(context);
        title.setTextColor(Color.BLACK);
        title.setText(account.getAccountSwitcherTitle());
        TextView subtitle = new TextView(context);
        subtitle.setText(account.getAccountSwitcherSubtitle());
        texts.addView(title);
        texts.addView(subtitle);
        row.addView(texts);

        if (mListAdapter != null) {
            mListAdapter.getItem(account, avatar, title, subtitle);
        }
        return row;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public interface OnAccountChangeListener {
        void onAccountChanged(Account oldAccount, Account newAccount);
    }

    public interface OnAccountsListToggleListener {
        void onAccountsListToggle(ToggleAction action);

        enum ToggleAction {
            OPEN, CLOSE
        }
    }
}
