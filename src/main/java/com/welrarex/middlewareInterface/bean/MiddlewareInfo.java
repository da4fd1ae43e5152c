/*
 * Holds model and device details plus an expiry time in epoch milliseconds, and carries them
 * between processes as a Parcelable. The parcel constructor reads the fields in the order
 * writeToParcel writes them: ver, model_version, model_name, expireTime, sdk, firmware,
 * featureCount, deviceSerial, cpuArch. isActivator compares the stored expiry with the current
 * wall-clock time, so its answer can change between calls on the same instance.
 */
package com.welrarex.middlewareInterface.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MiddlewareInfo implements Parcelable {
    private String ver;
    private String model_version;
    private String model_name;
    private long expireTime;
    private String sdk;
    private String firmware;
    private String featureCount;
    private String deviceSerial;
    private String cpuArch;

    public MiddlewareInfo() {

    }


    /**
     * Reads must match writeToParcel in both order and type. If either side is reordered, every
     * later field shifts; for example, a string would be read where the long expireTime was
     * written.
     */
    protected MiddlewareInfo(Parcel in) {
        ver = in.readString();
        model_version = in.readString();
        model_name = in.readString();
        expireTime = in.readLong();
        sdk = in.readString();
        firmware = in.readString();
        featureCount = in.readString();
        deviceSerial = in.readString();
        cpuArch = in.readString();
    }

    /**
     * Android rebuilds instances from a parcel through this field, which the framework looks up by
     * the name CREATOR.
     */
    public static final Creator<MiddlewareInfo> CREATOR = new Creator<MiddlewareInfo>() {
        @Override
        public MiddlewareInfo createFromParcel(Parcel in) {
            return new MiddlewareInfo(in);
        }

        @Override
        public MiddlewareInfo[] newArray(int size) {
            return new MiddlewareInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes defines the parcel layout that the parcel constructor reads
        // back.
        dest.writeString(ver);
        dest.writeString(model_version);
        dest.writeString(model_name);
        dest.writeLong(expireTime);
        dest.writeString(sdk);
        dest.writeString(firmware);
        dest.writeString(featureCount);
        dest.writeString(deviceSerial);
        dest.writeString(cpuArch);
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getModel_version() {
        return model_version;
    }

    public void setModel_version(String model_version) {
        this.model_version = model_version;
    }

    public String getModel_name() {
        return model_name;
    }

    public void setModel_name(String model_name) {
        this.model_name = model_name;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }
    /**
     * True only while expireTime lies strictly after the current time in milliseconds. An instance
     * from the no-arg constructor keeps expireTime at 0, so it gives false.
     */
    public boolean isActivator(){
        return  expireTime>System.currentTimeMillis();
    }

    public String getSdk() {
        return sdk;
    }

    public void setSdk(String sdk) {
        this.sdk = sdk;
    }

    public String getFirmware() {
        return firmware;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public String getFeatureCount() {
        return featureCount;
    }

    public void setFeatureCount(String featureCount) {
        this.featureCount = featureCount;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        this.deviceSerial = deviceSerial;
    }

    public String getCpuArch() {
        return cpuArch;
    }

    public void setCpuArch(String cpuArch) {
        this.cpuArch = cpuArch;
    }
}
