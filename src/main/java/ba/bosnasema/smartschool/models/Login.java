/*
 * Holds a user code, token, numeric user type, lists of periods, modules and siblings, and an
 * Error. It implements Errorable so callers can read the error the same way as for other types.
 * All seven fields round-trip through a Parcel in a fixed order.
 */
package ba.bosnasema.smartschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Login implements Parcelable, Errorable {

	public static final Parcelable.Creator<Login> CREATOR = new Parcelable.Creator<Login>() {

		@Override
		public Login createFromParcel(Parcel source) {
			return new Login(source);
		}

		@Override
		public Login[] newArray(int size) {
			return new Login[size];
		}

	};

	private String code;
	private String token;
	private int type;

	private List<String> periods;
	private List<String> modules;
	private List<Sibling> siblings;

	private Error error;

	/**
	 * Reads in writeToParcel's order. periods and modules use String's class loader, and error is
	 * read last as a Parcelable that may be null.
	 */
	public Login(Parcel source) {
		code = source.readString();
		token = source.readString();
		type = source.readInt();

		periods = source.readArrayList(String.class.getClassLoader());
		modules = source.readArrayList(String.class.getClassLoader());
		siblings = source.readArrayList(Sibling.class.getClassLoader());

		error = source.readParcelable(Error.class.getClassLoader());
	}

	public String getCode() {
		return code;
	}

	public String getToken() {
		return token;
	}

	/**
	 * Converts the stored int through UserType.valueOf on every call instead of keeping the enum.
	 */
	public UserType getType() {
		return UserType.valueOf(type);
	}

	public List<String> getPeriods() {
		return periods;
	}

	public List<String> getModules() {
		return modules;
	}

	public List<Sibling> getSiblings() {
		return siblings;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(code);
		dest.writeString(token);
		dest.writeInt(type);

		dest.writeList(periods);
		dest.writeList(modules);
		dest.writeList(siblings);

		dest.writeParcelable(error, 0);
	}

	@Override
	public Error getError() {
		return error;
	}

}
