/*
 * A payment method with a numeric type and display name, parcelable so a list of them can travel
 * in an Intent; toString returns the name so list adapters show it.
 */
package com.valtaren.libs.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 支付方式
 */
public class PayEntity implements Parcelable {
	private int type;
	private String name;

	public PayEntity(int type, String name) {
		this.type = type;
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order, int then string, must match the read order in createFromParcel.
		dest.writeInt(type);
		dest.writeString(name);
	}

	public static final Parcelable.Creator<PayEntity> CREATOR = new Parcelable.Creator<PayEntity>() {
		@Override
		public PayEntity createFromParcel(Parcel source) {
			return new PayEntity(source.readInt(), source.readString());
		}

		@Override
		public PayEntity[] newArray(int size) {
			return new PayEntity[size];
		}
	};
}
