/*
 * A Parcelable with no fields: writeToParcel writes nothing and createFromParcel returns a fresh
 * empty item. A parceled item therefore always comes back as a new, different instance.
 */
package com.taltatec.btslyrics;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An audio item handed over in the audio service's broadcasts.
 */
public class AudioItem implements Parcelable {
    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem();
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero: the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }
}
