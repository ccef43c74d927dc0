/*
 * Holds one int of view state alongside the base View state, so it survives being written to a
 * Parcel and restored from it.
 */
package com.mivorio.dev315366.app339320;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SavedState extends View.BaseSavedState {
    int state;

    private SavedState(Parcel in) {
        super(in);
        state = in.readInt();
    }

    /**
     * Package-visible route to the private constructor; the byte argument is ignored.
     */
    SavedState(Parcel in, byte unused) {
        this(in);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(state);
    }

    //required field that makes Parcelables from a Parcel
    public static final Parcelable.Creator CREATOR = new SavedStateCreator();
}
