/*
 * Android calls createFromParcel to rebuild a SavedState, and newArray for a typed array of the
 * requested size whose elements are all null.
 */
package com.mivorio.dev315366.app339320;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Makes SavedState objects from a Parcel.
 */
final class SavedStateCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel in) {
        return new SavedState(in, (byte) 0);
    }

    @Override
    public Object[] newArray(int size) {
        return new SavedState[size];
    }
}
