/*
 * Carries a Bundle of configuration values across a Binder call as a Parcelable.
 */
package com.valralio.ipc.common;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Configuration values sent with RequestService.sendConfig. The values travel as one Bundle, so
 * the write and read order is that Bundle alone.
 */
public class ApiConfigData implements Parcelable {
    /**
     * Only the reference is stored, so changes made to the Bundle after construction are seen
     * here.
     */
    private final Bundle values;

    public ApiConfigData(Bundle values) {
        this.values = values;
    }

    public Bundle getValues() {
        return values;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(values);
    }

    public static final Parcelable.Creator<ApiConfigData> CREATOR = new Parcelable.Creator<ApiConfigData>() {
        public ApiConfigData createFromParcel(Parcel source) {
            // The class loader lets readBundle rebuild any Parcelable values of this app's own
            // types inside the Bundle.
            return new ApiConfigData(source.readBundle(ApiConfigData.class.getClassLoader()));
        }

        public ApiConfigData[] newArray(int size) {
            return new ApiConfigData[size];
        }
    };
}
