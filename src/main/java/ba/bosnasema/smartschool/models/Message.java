/*
 * Holds one message with subject, body, sender or recipient, a date in seconds and a numeric
 * status, and moves it between Android components as a Parcel. The Parcel constructor reads the
 * fields in exactly the order writeToParcel writes them, and CREATOR joins the two, so any added
 * field must sit at the same position in both.
 */
package ba.bosnasema.smartschool.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Message extends CustomSugarRecord implements Parcelable {

    private int id_message;
    private String subject;
    private String body;
    private String sender;
    private String recipient;
    /**
     * Stored in seconds; getDate scales it for millisecond APIs, e.g. 1500000000 becomes
     * 1500000000000.
     */
    private long date;
    /**
     * Only 2 counts as read; setRead writes 2 or 1, and any other stored value, such as 0, reads
     * as unread.
     */
    private int status;

    public Message() {}

    public Message(Parcel in) {
        id_message = in.readInt();
        subject = in.readString();
        body = in.readString();
        sender = in.readString();
        recipient = in.readString();
        date = in.readLong();
        status = in.readInt();
    }

    public Message(int id_message, String subject, String body, String sender, String recipient, long date, int status) {
        this.id_message = id_message;
        this.subject = subject;
        this.body = body;
        this.sender = sender;
        this.recipient = recipient;
        this.date = date;
        this.status = status;
    }

    public int getMessageId() {
        return id_message;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public String getSender() {
        return sender;
    }

    public String getRecipient() {
        return recipient;
    }

    public String getPersonName() {
        // Prefers the sender, so a message with both sender and recipient shows the sender's name;
        // null when neither is set.
        return getSender() != null ? getSender() : getRecipient();
    }

    public long getDate() {
        return date * 1000;
    }

    public long getDateInSeconds() {
        return date;
    }

    public boolean isRead() {
        return status == 2;
    }

    public void setRead(boolean read) {
        status = read ? 2 : 1;
    }

    public boolean isTypeReceived() {
        return getSender() != null;
    }

    public boolean isTypeSent() {
        // Not exclusive with isTypeReceived: both are true when sender and recipient are both
        // non-null, and both false when neither is.
        return getRecipient() != null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id_message);
        dest.writeString(subject);
        dest.writeString(body);
        dest.writeString(sender);
        dest.writeString(recipient);
        dest.writeLong(date);
        dest.writeInt(status);
    }

    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
