/*
 * Holds two float detection thresholds, one for RGB and one for IR, that can be changed through
 * setters and passed between processes as a Parcelable. The Parcel layout is the RGB threshold
 * first, then the IR one. writeToParcel and CREATOR must keep this order in step.
 */
package cn.com.pelnofen.faceservice.export.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LivenessParam implements Parcelable {
    private float rgbThreshold; // rgb活体检测阈值
    private float irThreshold; // ir活体检测阈值

    /**
     * Neither value is range-checked, so any float, including NaN or a negative number, is
     * accepted.
     */
    public LivenessParam(float rgbThreshold, float irThreshold) {
        this.rgbThreshold = rgbThreshold;
        this.irThreshold = irThreshold;
    }

    public static final Creator<LivenessParam> CREATOR = new Creator<LivenessParam>() {
        @Override
        public LivenessParam[] newArray(int size) {
            return new LivenessParam[size];
        }

        @Override
        public LivenessParam createFromParcel(Parcel source) {
            // Reads go into locals first because there is no no-arg constructor. They must follow
            // the RGB-then-IR write order.
            float rgbThreshold = source.readFloat();
            float irThreshold = source.readFloat();
            return new LivenessParam(rgbThreshold,irThreshold);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(rgbThreshold);
        dest.writeFloat(irThreshold);
    }

    public float getRgbThreshold() {
        return rgbThreshold;
    }

    /**
     * Changing a value after writeToParcel does not alter what was already written to that Parcel.
     */
    public void setRgbThreshold(float rgbThreshold) {
        this.rgbThreshold = rgbThreshold;
    }

    public float getIrThreshold() {
        return irThreshold;
    }

    public void setIrThreshold(float irThreshold) {
        this.irThreshold = irThreshold;
    }
}
