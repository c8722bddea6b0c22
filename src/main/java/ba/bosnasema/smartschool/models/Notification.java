/*
 * Stores a notification as a SugarRecord: a type name, a payload kept as JSON text, a creation
 * time, a seen flag and the owning user's name and type. Notification.create sets type and
 * payload; getLoad later turns the JSON back into an object whose class getLoadClass picks from
 * the type, and getTitle and getSubtitle read their text from that object through
 * BaseNotification. The same fields also travel as a Parcel, in the order writeToParcel writes
 * them.
 */
package ba.bosnasema.smartschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.orm.SugarRecord;

public class Notification extends SugarRecord implements Parcelable {
    private String type;
    private String load;
    /**
     * Milliseconds from System.currentTimeMillis, unlike the second-based dates of Message,
     * NewsArticle and UserInfo.
     */
    private long timestamp;
    private boolean seen;
    private String username;
    /**
     * Kept as UserType.getValue; an unset field stays 0, which UserType.valueOf turns back into
     * UNKNOWN.
     */
    private int userType;

    public Notification(Parcel in) {
        type = in.readString();
        load = in.readString();
        timestamp = in.readLong();
        // The seen flag travels as an int, 1 for true and 0 for false, matching writeToParcel.
        seen = in.readInt() == 1;
        username = in.readString();
        userType = in.readInt();
    }

    public Notification() {
        super();

        // Stamps the creation time; username, userType and seen keep their defaults until set.
        timestamp = System.currentTimeMillis();
    }

    public void setType(Type notificationType) {
        type = notificationType.toString();
    }

    public Type getType() {
        return Type.from(this.type);
    }

    public void setLoad(Object load) {
        // Gson serializes whatever object is given; a String payload becomes a quoted JSON string
        // literal with its inner quotes and backslashes escaped.
        this.load = new Gson().toJson(load);
    }

    public BaseNotification getLoad() {
        String json = load;

        // Undoes that string-literal wrapping, e.g. a stored "{\"t\":1}" with its outer quotes
        // becomes {"t":1}, which Gson then parses into the class given by getLoadClass.
        json = json.substring(1, json.length() - 1) //Strip first and last character (")
                .replace("\\\"", "\"") //Replace escaped \" with "
                .replace("\\\\", "\\"); //Replace double escaped \\ with single \

        return (BaseNotification) new Gson().fromJson(json, getLoadClass());
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setUserType(UserType userType) {
        this.userType = userType.getValue();
    }

    public UserType getUserType() {
        return UserType.valueOf(this.userType);
    }

    public String getTitle() {
        // Decodes the JSON payload again on every call; getSubtitle does the same.
        return getLoad().getNotificationTitle();
    }

    public String getSubtitle() {
        return getLoad().getNotificationSubtitle();
    }

    public static Notification create(Type type, Object load) {
        Notification notif = new Notification();
        notif.setType(type);
        notif.setLoad(load);

        return notif;
    }

    /**
     * Every payload is read as the pushed message it was stored from.
     */
    private Class getLoadClass() {
        final Class loadClass;

        switch (getType()) {
            case MESSAGE:
                loadClass = ba.bosnasema.smartschool.models.gcm.Message.class;
                break;
            default:
                loadClass = ba.bosnasema.smartschool.models.gcm.Message.class;
                break;
        }

        return loadClass;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(load);
        dest.writeLong(timestamp);
        dest.writeInt(seen ? 1 : 0);
        dest.writeString(username);
        dest.writeInt(userType);
    }

    public interface BaseNotification {
        String getNotificationTitle();
        String getNotificationSubtitle();
    }

    public enum Type {
        GENERAL("GENERAL"),
        MESSAGE("MESSAGE"),
        UNKNOWN("UNKNOWN");

        private String type;

        Type(String type) {
            this.type = type;
        }

        /**
         * The exact texts "MESSAGE" and "GENERAL" give their types; null and anything else give
         * UNKNOWN.
         */
        public static Type from(String type) {
            return MESSAGE.toString().equals(type) ? MESSAGE : GENERAL.toString().equals(type) ? GENERAL : UNKNOWN;
        }

        @Override
        public String toString() {
            return type;
        }
    }

    public static Parcelable.Creator<Notification> CREATOR = new Parcelable.Creator<Notification>() {
        public Notification createFromParcel(Parcel in) {
            return new Notification(in);
        }
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };
}
