/*
 * String list that can travel in an Intent as a Parcelable: it writes its strings in order, and
 * CREATOR reads them back into a new list.
 */
package com.versentbooks.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

// The filters a store screen is opened with.
public class OptionList extends ArrayList<String> implements Parcelable {

	public static final Creator<OptionList> CREATOR = new Creator<OptionList>() {
		public OptionList createFromParcel(Parcel in) {
			OptionList list = new OptionList();
			in.readStringList(list);
			return list;
		}

		public OptionList[] newArray(int size) {
			return new OptionList[size];
		}
	};

	public int describeContents() {
		// No file descriptors are held, so this is 0.
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeStringList(this);
	}
}
