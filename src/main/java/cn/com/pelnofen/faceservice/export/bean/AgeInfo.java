package cn.com.pelnofen.faceservice.export.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AgeInfo implements Parcelable {
    public static final int UNKNOWN_AGE = 0;
    int age = 0;

    public AgeInfo() {
        age = 0;
    }

    /**
     * A null source gives UNKNOWN_AGE (0).
     */
    public AgeInfo(AgeInfo e) {
        if (e == null) {
            this.age = 0;
        } else {
            this.age = e.getAge();
        }
    }

    public AgeInfo(int age) {
        this.age = age;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(age);
    }

    public static final Parcelable.Creator<AgeInfo> CREATOR = new Parcelable.Creator<AgeInfo>() {
        @Override
        public AgeInfo[] newArray(int size) {
            return new AgeInfo[size];
        }

        @Override
        public AgeInfo createFromParcel(Parcel in) {
            int age = in.readInt();
            return new AgeInfo(age);
        }
    };

    public int getAge() {
        return age;
    }

    /**
     * Built through the copy constructor rather than Object.clone, so Cloneable is not needed.
     */
    public AgeInfo clone() {
        return new AgeInfo(this);
    }
}
