/*
 * Lists the stages of a speed test in order, each carrying a mutable error flag, and makes them
 * Parcelable by writing the constant's name and the flag. Because enum constants are singletons,
 * the flag is shared process-wide: reading a parcel or calling setDidError changes it for every
 * holder of that constant, and reset clears it on all of them.
 */
package com.raltatia.datacollection.measurements.speedtest;

import android.os.Parcel;
import android.os.Parcelable;

public enum SpeedTestState implements Parcelable {
    NOT_STARTED,
    PRE_TEST_RUNNING,
    PING_RUNNING,
    DL_PREPARING,
    DL_STARTED,
    DL_RUNNING,
    UL_PREPARING,
    UL_STARTED,
    UL_RUNNING,
    JUST_COMPLETED,
    ALREADY_COMPLETED;

    /**
     * Cached once, since values() returns a new array on each call and next() would otherwise
     * allocate every time.
     */
    public static final SpeedTestState[] vals = values();
    public static final Parcelable.Creator<SpeedTestState> CREATOR = new Parcelable.Creator<SpeedTestState>() {
        @Override
        public SpeedTestState createFromParcel(Parcel source) {
            SpeedTestState testState = valueOf(source.readString());
            testState.errorHappened = source.readByte() == 1;
            return testState;
        }

        @Override
        public SpeedTestState[] newArray(int size) {
            return new SpeedTestState[size];
        }
    };
    public boolean errorHappened = false;

    public static void reset() {
        for (SpeedTestState state : SpeedTestState.vals) {
        	state.errorHappened = false;
		}
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean errorHasOccurred() {
        return this.errorHappened;
    }

    public SpeedTestState next() {
        // Advances to the following stage and stops at the last one, so ALREADY_COMPLETED.next()
        // stays ALREADY_COMPLETED.
        return SpeedTestState.vals[Math.min(ordinal() + 1, SpeedTestState.vals.length - 1)];
    }

    public void setDidError() {
    	errorHappened = true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name());
        dest.writeByte((byte) (this.errorHappened ? 1 : 0));
    }
}
