/*
 * Carries one float score between processes as a Parcelable. The Parcel holds only that float,
 * written by writeToParcel and read back by readFromParcel.
 */
package cn.com.pelnofen.faceservice.export.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FaceSimilar implements Parcelable {

    /**
     * Public and mutable, defaulting to 0 until set or read from a Parcel.
     */
    public float score = 0;

    public FaceSimilar(){

    }

    /**
     * Used only by CREATOR; it delegates to readFromParcel so the read logic lives in one place.
     */
    private FaceSimilar(Parcel source) {
        readFromParcel(source);
    }

    public float getScore() {
        return score;
    }

    public static final Creator<FaceSimilar> CREATOR = new Creator<FaceSimilar>() {
        @Override
        public FaceSimilar[] newArray(int size) {
            return new FaceSimilar[size];
        }

        @Override
        public FaceSimilar createFromParcel(Parcel source) {
            return new FaceSimilar(source);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(score);
    }

    /**
     * Overwrites score in place with the next float in the Parcel, matching the single value
     * writeToParcel writes.
     */
    public void readFromParcel(final Parcel source) {
        this.score = source.readFloat();
    }
}
