/*
 * Carries a transaction type's display name, name, type code and visibility flag as an Android
 * Parcelable. writeToParcel writes the three strings and then one byte, and both readFromParcel
 * and the Parcel constructor read them back in that same order.
 */
package com.vellerel.cashierpay.aidl.upperapp;

import android.os.Parcel;
import android.os.Parcelable;

public class TransTypeInfo implements Parcelable {

    private String showName;
    private String transName;
    private String transType;
    private boolean isShow;

    public TransTypeInfo() {
    }

    public TransTypeInfo(String showName, String transName, String transType, boolean isShow) {
        this.showName = showName;
        this.transName = transName;
        this.transType = transType;
        this.isShow = isShow;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getTransName() {
        return transName;
    }

    public void setTransName(String transName) {
        this.transName = transName;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(showName);
        dest.writeString(transName);
        dest.writeString(transType);
        // The boolean travels as a byte, 1 for true and 0 for false; reading treats any non-zero
        // byte as true.
        dest.writeByte((byte) (isShow ? 1 : 0));
    }

    /**
     * Refills this existing object field by field in the write order; changing either order
     * without the other shifts every value.
     */
    public void readFromParcel(Parcel parcel) {
        showName = parcel.readString();
        transName = parcel.readString();
        transType = parcel.readString();
        isShow = parcel.readByte() != 0;
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel through the Parcel constructor and
     * to allocate typed arrays.
     */
    public static final Parcelable.Creator<TransTypeInfo> CREATOR = new Parcelable.Creator<TransTypeInfo>() {
        @Override
        public TransTypeInfo createFromParcel(Parcel source) {
            return new TransTypeInfo(source);
        }

        @Override
        public TransTypeInfo[] newArray(int size) {
            return new TransTypeInfo[size];
        }
    };

    public TransTypeInfo(Parcel p) {
        showName = p.readString();
        transName = p.readString();
        transType = p.readString();
        isShow = p.readByte() != 0;
    }
}
