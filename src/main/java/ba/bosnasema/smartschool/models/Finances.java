/*
 * Groups charges, discounts and installments into one Sugar ORM record that also travels as a
 * Parcelable. The three lists are written and read in that order.
 */
package ba.bosnasema.smartschool.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Finances extends CustomSugarRecord implements Parcelable {

	public static Parcelable.Creator<Finances> CREATOR = new Parcelable.Creator<Finances>() {

		@Override
		public Finances createFromParcel(Parcel source) {
			return new Finances(source);
		}

		@Override
		public Finances[] newArray(int size) {
			return new Finances[size];
		}
	};

	private List<Charge> charges;
	private List<Discount> discounts;
	private List<Installment> installments;

	/**
	 * All three lists stay null unless they are set by the list constructor or the parcel
	 * constructor.
	 */
	public Finances() {
		super();
	}

	/**
	 * Each list is read with its own element class loader. A list written as null is read back as
	 * null.
	 */
	public Finances(Parcel source) {
		charges = source.readArrayList(Charge.class.getClassLoader());
		discounts = source.readArrayList(Discount.class.getClassLoader());
		installments = source.readArrayList(Installment.class.getClassLoader());
	}

	public Finances(List<Charge> charges, List<Discount> discounts, List<Installment> installments) {
		this.charges = charges;
		this.discounts = discounts;
		this.installments = installments;
	}

	public List<Charge> getCharges() {
		return charges;
	}

	public List<Discount> getDiscounts() {
		return discounts;
	}

	public List<Installment> getInstallments() {
		return installments;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(charges);
		dest.writeList(discounts);
		dest.writeList(installments);
	}

}
