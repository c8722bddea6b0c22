/*
 * Holds a student's profile (id, code, names, institution, birth and registration dates in
 * seconds, gender and a status number) and passes it between Android components as a Parcel. Date
 * getters scale seconds to milliseconds, and isBirthDay and getRegistrationYear read those values
 * through Calendar in the device's default time zone.
 */
package ba.bosnasema.smartschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

public class UserInfo extends CustomSugarRecord implements Parcelable {

    private int id_student;
    private String code;
    private String name;
    private String first_name;
    private String last_name;
    private String institution;
    /**
     * Stored in seconds; getBirthDate multiplies by 1000, e.g. 1000000000 becomes 1000000000000
     * ms.
     */
    private long birth_date;
    private String gender;
    private long registration_date;
    /**
     * A plain number passed through unchanged; nothing here interprets it.
     */
    private int status;

    public UserInfo() {}

    /**
     * Reads fields in exactly the order writeToParcel writes them; the two dates are longs, the
     * rest strings and ints.
     */
    public UserInfo(Parcel in) {
        id_student = in.readInt();
        code = in.readString();
        name = in.readString();
        first_name = in.readString();
        last_name = in.readString();
        institution = in.readString();
        birth_date = in.readLong();
        gender = in.readString();
        registration_date = in.readLong();
        status = in.readInt();
    }

    public UserInfo(int id_student, String code, String name, String first_name, String last_name, String institution, long birth_date, String gender, long registration_date, int status) {
        this.id_student = id_student;
        this.code = code;
        this.name = name;
        this.first_name = first_name;
        this.last_name = last_name;
        this.institution = institution;
        this.birth_date = birth_date;
        this.gender = gender;
        this.registration_date = registration_date;
        this.status = status;
    }

    public int getStudentId() {
        return id_student;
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

    public String getInstitution() {
        return institution;
    }

    public long getBirthDate() {
        return birth_date * 1000;
    }

    public long getBirthDateInSeconds() {
        return birth_date;
    }

    public boolean isBirthDay() {
        final Calendar now = Calendar.getInstance();
        final Calendar userDate = Calendar.getInstance();

        userDate.setTimeInMillis(getBirthDate());

        final int userMonth = userDate.get(Calendar.MONTH);
        final int userDay = userDate.get(Calendar.DAY_OF_MONTH);
        final int currentMonth = now.get(Calendar.MONTH);
        final int currentDay = now.get(Calendar.DAY_OF_MONTH);

        // Only month and day are compared, so the year is ignored; a 29 February birth date
        // matches only on 29 February, and the day can shift by one where the stored instant falls
        // near midnight in the device's time zone.
        return userMonth == currentMonth && userDay == currentDay;
    }

    public String getGender() {
        return gender;
    }

    public long getRegistrationDate() {
        return registration_date * 1000;
    }

    public long getRegistrationDateInSeconds() {
        return registration_date;
    }

    /**
     * Year of the registration instant in the default time zone; a registration_date of 0 gives
     * 1970 in zones at or east of UTC.
     */
    public int getRegistrationYear() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getRegistrationDate());
        return calendar.get(Calendar.YEAR);
    }

    public int getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id_student);
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(first_name);
        dest.writeString(last_name);
        dest.writeString(institution);
        dest.writeLong(birth_date);
        dest.writeString(gender);
        dest.writeLong(registration_date);
        dest.writeInt(status);
    }
    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
