/*
 * Parcelable pair of a result code and an untyped payload sent back by the face service.
 * writeValue and readValue tag the payload's type, so a byte[] or a Bitmap comes back as the same
 * type and the caller casts it, as FaceServer does with byte[].
 */
package cn.com.pelnofen.faceservice.export.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of an image call: code 0 on success, and the image (byte[] data or a Bitmap).
 */
public class ImageResult implements Parcelable {
    private int code;
    private Object object;

    public ImageResult() {
    }

    public ImageResult(int code, Object object) {
        this.code = code;
        this.object = object;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeValue(object);
    }

    public static final Parcelable.Creator<ImageResult> CREATOR = new Parcelable.Creator<ImageResult>() {
        @Override
        public ImageResult[] newArray(int size) {
            return new ImageResult[size];
        }

        @Override
        public ImageResult createFromParcel(Parcel in) {
            int code = in.readInt();
            // readValue needs a class loader for Parcelable payloads such as Bitmap; ImageResult's
            // own loader is used.
            return new ImageResult(code, in.readValue(ImageResult.class.getClassLoader()));
        }
    };

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
