/*
 * Represents one child account that can be switched to, kept as a record and passed as a Parcel,
 * and supplies the account switcher with a title (name), subtitle (code), avatar and cover. Only
 * code and the three name fields are stored and parceled; the bitmaps live in memory and must be
 * set again on any new instance.
 */
package ba.bosnasema.smartschool.models;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.orm.dsl.Ignore;

import tr.xip.accountswitcher.Account;

public class Sibling extends CustomSugarRecord implements Parcelable, Account {

    private String code;
    private String name;
    private String first_name;
    private String last_name;

    @Ignore
    private Bitmap avatar;

    @Ignore
    private Bitmap cover;

    public Sibling() {}

    /**
     * Reads code, name, first_name and last_name in the order writeToParcel writes them.
     */
    public Sibling(Parcel in) {
        code = in.readString();
        name = in.readString();
        first_name = in.readString();
        last_name = in.readString();
    }

    /**
     * A null user leaves all four fields null instead of throwing.
     */
    public Sibling(UserInfo user) {
        if(user != null) {
            code = user.getCode();
            name = user.getName();
            first_name = user.getFirstName();
            last_name = user.getLastName();
        }
    }

    public Sibling(String code, String name, String first_name, String last_name) {
        this.code = code;
        this.name = name;
        this.first_name = first_name;
        this.last_name = last_name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getFirstName() {
        return first_name;
    }

    public String getLastName() {
        return last_name;
    }

    @Override
    public String getAccountSwitcherTitle() {
        return getName();
    }

    @Override
    public String getAccountSwitcherSubtitle() {
        return getCode();
    }


    public void setAccountSwitcherAvatar(Bitmap bitmap) {
        avatar = bitmap;
    }

    @Override
    public Drawable getAccountSwitcherAvatar() {
        // Wraps the bitmap in a new BitmapDrawable on each call and returns null when no avatar
        // was set; the cover getter works the same way.
        return avatar != null ? new BitmapDrawable(avatar) : null;
    }

    public void setAccountSwitcherCover(Bitmap bitmap) {
        cover = bitmap;
    }

    @Override
    public Drawable getAccountSwitcherCover() {
        return cover != null ? new BitmapDrawable(cover) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(first_name);
        dest.writeString(last_name);
    }
    public static final Parcelable.Creator<Sibling> CREATOR = new Parcelable.Creator<Sibling>() {
        public Sibling createFromParcel(Parcel in) {
            return new Sibling(in);
        }

        public Sibling[] newArray(int size) {
            return new Sibling[size];
        }
    };
}
