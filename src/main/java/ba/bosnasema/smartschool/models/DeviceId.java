/*
 * Carries a numeric device id together with an error message and an error code. All three move
 * through a Parcel in the order id, error, errorCode.
 */
package ba.bosnasema.smartschool.models;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceId implements Parcelable {

	public static Parcelable.Creator<DeviceId> CREATOR = new Parcelable.Creator<DeviceId>() {

		@Override
		public DeviceId createFromParcel(Parcel source) {
			return new DeviceId(source);
		}

		@Override
		public DeviceId[] newArray(int size) {
			return new DeviceId[size];
		}

	};

	private long deviceId;
	private String error;
	private String errorCode;

	/**
	 * This is the only declared constructor. It reads the three fields in the same order
	 * writeToParcel writes them.
	 */
	public DeviceId(Parcel source) {
		deviceId = source.readLong();
		error = source.readString();
		errorCode = source.readString();
	}

	public long getDeviceId() {
		return deviceId;
	}

	public String getError() {
		return error;
	}

	public String getErrorCode() {
		return errorCode;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(deviceId);
		dest.writeString(error);
		dest.writeString(errorCode);
	}

}
