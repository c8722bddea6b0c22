/*
 * Parcels a recipient as id, name and subject. writeToParcel writes them in that order, and the
 * Parcel constructor, reached through CREATOR, reads them back in the same order.
 */
package ba.bosnasema.smartschool.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Someone a message can be sent to, with the subject they teach.
 */
public class Recipient extends CustomSugarRecord implements Parcelable {

    private int id_recipient;
    private String name;
    private String subject;

    public Recipient() {
        super();
    }

    /**
     * Only these three fields cross the Parcel. Whatever CustomSugarRecord holds is left as its
     * implicit no-argument constructor sets it.
     */
    public Recipient(Parcel in) {
        id_recipient = in.readInt();
        name = in.readString();
        subject = in.readString();
    }

    public int getRecipientId() {
        return id_recipient;
    }

    public String getName() {
        return name;
    }

    public String getSubject() {
        return subject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor: a new field has to be written and read at
        // the same position in both.
        dest.writeInt(id_recipient);
        dest.writeString(name);
        dest.writeString(subject);
    }

    public static final Parcelable.Creator<Recipient> CREATOR = new Parcelable.Creator<Recipient>() {
        public Recipient createFromParcel(Parcel in) {
            return new Recipient(in);
        }

        public Recipient[] newArray(int size) {
            return new Recipient[size];
        }
    };
}
