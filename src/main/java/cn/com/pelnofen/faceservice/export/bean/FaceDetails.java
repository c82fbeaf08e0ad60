/*
 * Parcelable face record passed across the service boundary. writeToParcel and createFromParcel
 * must keep the same field order, rect then faceId then width, or the values land in the wrong
 * fields.
 */
package cn.com.pelnofen.faceservice.export.bean;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A face found by the engine: its box, track id and box width.
 */
public class FaceDetails implements Parcelable {
    public Rect rect;
    public int faceId;
    public int width;

    public FaceDetails() {
        rect = new Rect();
    }

    public FaceDetails(Rect rect, int faceId) {
        // Copies the Rect so later changes to the caller's box don't reach this record; width is
        // taken once, e.g. left 10 and right 110 give 100, and does not follow later edits to
        // rect.
        this.rect = new Rect(rect);
        this.faceId = faceId;
        this.width = rect.width();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(rect, flags);
        dest.writeInt(faceId);
        dest.writeInt(width);
    }

    public static final Parcelable.Creator<FaceDetails> CREATOR = new Parcelable.Creator<FaceDetails>() {
        @Override
        public FaceDetails[] newArray(int size) {
            return new FaceDetails[size];
        }

        @Override
        public FaceDetails createFromParcel(Parcel in) {
            FaceDetails faceDetails = new FaceDetails();
            faceDetails.rect = in.readParcelable(Rect.class.getClassLoader());
            faceDetails.faceId = in.readInt();
            faceDetails.width = in.readInt();
            return faceDetails;
        }
    };
}
