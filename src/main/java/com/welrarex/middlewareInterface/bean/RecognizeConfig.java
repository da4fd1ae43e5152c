/*
 * Carries recognition settings, an int top_k and a boolean sv, as a Parcelable. Both are written
 * as ints in field order and read back in that same order.
 */
package com.welrarex.middlewareInterface.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RecognizeConfig implements Parcelable {

    /**
     * These stay 0 and false unless set through the setters or read from a parcel.
     */
    int top_k;
    boolean sv;

    public RecognizeConfig() {
    }

    protected RecognizeConfig(Parcel in) {
        top_k = in.readInt();
        // The boolean travels as an int: writeToParcel writes 1 or 0, and any value other than 1
        // reads back as false.
        sv = in.readInt() == 1;
    }

    public static final Creator<RecognizeConfig> CREATOR = new Creator<RecognizeConfig>() {
        @Override
        public RecognizeConfig createFromParcel(Parcel in) {
            return new RecognizeConfig(in);
        }

        @Override
        public RecognizeConfig[] newArray(int size) {
            return new RecognizeConfig[size];
        }
    };

    public int getTop_k() {
        return top_k;
    }

    public void setTop_k(int top_k) {
        this.top_k = top_k;
    }

    public boolean isSv() {
        return sv;
    }

    public void setSv(boolean sv) {
        this.sv = sv;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(top_k);
        dest.writeInt(sv ? 1 : 0);
    }
}
