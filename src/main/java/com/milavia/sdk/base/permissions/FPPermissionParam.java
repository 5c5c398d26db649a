/*
 * Holds an ordered map from permission type to state and writes it to, and reads it from, a Parcel
 * as a count followed by name/state pairs.
 */
package com.milavia.sdk.base.permissions;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The permissions FPPermissionActivity asks for, in order, with their state (see
 * {@link FPermissionType}): 1 granted, 0 not granted, -1 denied for good.
 */
public class FPPermissionParam implements Parcelable {

	/**
	 * Iteration order is the order of the constructor arguments, and parceling keeps it.
	 */
	private final Map<FPermissionType, Integer> permissions = new LinkedHashMap<>();

	/**
	 * All the types start in state 0.
	 */
	public FPPermissionParam(FPermissionType... types) {
		// A type passed twice stays a single entry at its first position.
		for (FPermissionType type : types) permissions.put(type, 0);
	}

	protected FPPermissionParam(Parcel in) {
		int size = in.readInt();
		for (int i = 0; i < size; i++) {
			// Reads the layout that writeToParcel writes; a name that matches no enum constant
			// makes valueOf throw.
			permissions.put(FPermissionType.valueOf(in.readString()), in.readInt());
		}
	}

	public Map<FPermissionType, Integer> getPermissions() {
		// Returns the live map, so changes made through it alter this object.
		return permissions;
	}

	public void updatePermissionState(FPermissionType type) {
		updatePermissionState(type, 1);
	}

	public void updatePermissionState(FPermissionType type, int state) {
		// A type not yet present is appended at the end.
		permissions.put(type, state);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(permissions.size());
		for (Map.Entry<FPermissionType, Integer> e : permissions.entrySet()) {
			dest.writeString(e.getKey().name());
			dest.writeInt(e.getValue());
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return "FPPermissionParam" + permissions;
	}

	public static final Creator<FPPermissionParam> CREATOR = new Creator<FPPermissionParam>() {
		@Override
		public FPPermissionParam createFromParcel(Parcel in) {
			return new FPPermissionParam(in);
		}

		@Override
		public FPPermissionParam[] newArray(int size) {
			return new FPPermissionParam[size];
		}
	};
}
