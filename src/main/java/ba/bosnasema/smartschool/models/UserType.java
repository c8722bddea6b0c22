/*
 * Maps user roles to integer codes stored elsewhere, such as Notification.userType. valueOf(int)
 * sends 0 to UNKNOWN and any code without a constant, such as 1 or 7, to STUDENT; isParent groups
 * PARENT, FATHER, MOTHER and GUARDIAN.
 */
package ba.bosnasema.smartschool.models;

public enum  UserType {
    UNKNOWN(0),
    PARENT(2),
    STUDENT(3),
    FATHER(4),
    MOTHER(5),
    GUARDIAN(6);

    private int value;

    UserType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public boolean isParent() {
        return this == PARENT || this == FATHER || this == MOTHER || this == GUARDIAN;
    }

    public static UserType valueOf(int value) {
        switch (value) {
            case 0:
                return UNKNOWN;
            case 2:
                return PARENT;
            case 3:
                return STUDENT;
            case 4:
                return FATHER;
            case 5:
                return MOTHER;
            case 6:
                return GUARDIAN;
            default:
                return STUDENT;
        }
    }
}
