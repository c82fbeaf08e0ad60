/*
 * Holds one age value, 0 meaning unknown, and carries it across a Parcel as one int. writeToParcel
 * writes that int and CREATOR reads it back into a new instance, so both must keep that single-int
 * layout.
 */
package cn.com.pelnofen.faceservice.export.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class AgeInfo implements Parcelable {
    public static final int UNKNOWN_AGE = 0;
    /**
     * Package-private, so other classes in this package can set it without a setter.
     */
    int age = UNKNOWN_AGE;

    public AgeInfo() {
        age = UNKNOWN_AGE;
    }

    /**
     * A null source gives UNKNOWN_AGE.
     */
    public AgeInfo(AgeInfo ageInfo) {
        if (ageInfo == null) {
            this.age = UNKNOWN_AGE;
        } else {
            this.age = ageInfo.getAge();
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
     * Copies through the copy constructor instead of Object.clone, so no Cloneable is needed.
     */
    public AgeInfo clone() {
        return new AgeInfo(this);
    }
}
