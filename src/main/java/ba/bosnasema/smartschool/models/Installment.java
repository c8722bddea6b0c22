/*
 * Describes one numbered installment with its amount, type, estimated and paid times in seconds,
 * and period. It also builds a display string for the amount. Only period can change after
 * construction.
 */
package ba.bosnasema.smartschool.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Installment extends CustomSugarRecord implements Parcelable {

	public static Parcelable.Creator<Installment> CREATOR = new Parcelable.Creator<Installment>() {

		@Override
		public Installment createFromParcel(Parcel source) {
			return new Installment(source);
		}

		@Override
		public Installment[] newArray(int size) {
			return new Installment[size];
		}
	};

	private int no;
	private float amount;
	private String type;
	private long estimated;
	private long paid;
	private String period;

	public Installment() {
		super();
	}

	public Installment(Parcel source) {
		no = source.readInt();
		amount = source.readFloat();
		type = source.readString();
		estimated = source.readLong();
		paid = source.readLong();
		period = source.readString();

	}

	public int getNo() {
		return no;
	}

	public float getAmount() {
		return amount;
	}

	/**
	 * Returns null for zero. A whole amount gives digits only, e.g. 150.0 gives "150". Any other
	 * amount gives Float's text, e.g. 12.5 gives "12.5".
	 */
	public String getAmountString() {
		if (amount == 0)
			return null;

		// The cast drops the fraction, so this equality holds only when the amount has no
		// fractional part.
		if (amount == (long) amount)
			return String.format("%d", (long) amount);
		else
			return String.format("%s", amount);
	}

	public String getType() {
		return type;
	}

	public long getEstimated() {
		// Converts the stored seconds to milliseconds. getPaid does the same for paid.
		return estimated * 1000;
	}

	public long getEstimatedInSeconds() {
		return estimated;
	}

	public long getPaid() {
		return paid * 1000;
	}

	public long getPaidInSeconds() {
		return paid;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(no);
		dest.writeFloat(amount);
		dest.writeString(type);
		dest.writeLong(estimated);
		dest.writeLong(paid);
		dest.writeString(period);
	}

}
