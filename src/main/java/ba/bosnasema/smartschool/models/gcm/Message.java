package ba.bosnasema.smartschool.models.gcm;

import ba.bosnasema.smartschool.models.Notification;

/**
 * @file ba.bosnasema.smartschool.models.gcm.Message.java
 *
 * @brief
 *      This class represents message.
 */
public class Message implements Notification.BaseNotification {

    /**
     * Held in seconds. getDate multiplies by 1000L so the product is a long; in int arithmetic any
     * value above 2,147,483 would overflow.
     */
    private int timestamp;
    private String senderName;
    private String message;
    private String type;

    /*
    ============================================================================
    GETTERS
    ============================================================================
     */

    /**
     * Gets the sender name.
     *
     * @return the sender name.
     */
    public String getSenderName() {
        return senderName;
    }

    /**
     * Gets the type.
     *
     * @return the type.
     */
    public Notification.Type getType() {
        // The raw type string is mapped on every call, not cached.
        return Notification.Type.from(type);
    }

    /**
     * Gets the message.
     *
     * @return the message.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Gets the timestamp.
     *
     * @return the timestamp.
     */
    public int getTimestamp() {
        return timestamp;
    }

    /**
     * Gets the date.
     *
     * @return the date in milliseconds.
     */
    public long getDate() { return timestamp * 1000L; }

    /**
     * Gets the date in seconds.
     *
     * @return the date in seconds.
     */
    public long getDateInSeconds() { return timestamp; }

    /**
     * The notification shows the sender as its title and the message text as its subtitle.
     */
    @Override
    public String getNotificationTitle() {
        return getSenderName();
    }

    @Override
    public String getNotificationSubtitle() {
        return getMessage();
    }
}
