/*
 * Carries the two message lists across a Parcel. writeToParcel writes received and then sent, and
 * the Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package ba.bosnasema.smartschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The mailbox: received and sent messages. Not stored itself; its messages are.
 */
public class Messages implements Parcelable {

    private List<Message> received;
    private List<Message> sent;

    public Messages(Parcel in) {
        // Message's class loader lets the Parcel rebuild each element. Reading sent before
        // received would silently swap the two lists.
        received = in.readArrayList(Message.class.getClassLoader());
        sent = in.readArrayList(Message.class.getClassLoader());
    }

    /**
     * Keeps the given lists themselves rather than copies, so later changes by the caller show
     * through the getters.
     */
    public Messages(List<Message> received, List<Message> sent) {
        this.received = received;
        this.sent = sent;
    }

    public List<Message> getReceived() {
        return received;
    }

    public List<Message> getSent() {
        return sent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(received);
        dest.writeList(sent);
    }

    public static final Parcelable.Creator<Messages> CREATOR = new Parcelable.Creator<Messages>() {
        public Messages createFromParcel(Parcel in) {
            return new Messages(in);
        }

        public Messages[] newArray(int size) {
            return new Messages[size];
        }
    };
}
