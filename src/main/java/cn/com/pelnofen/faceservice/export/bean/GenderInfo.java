/*
 * Stores a gender code as one int and passes it between processes as a Parcelable. The constants
 * give the codes the class knows, with UNKNOWN as the default for a new or null-copied object.
 */
package cn.com.pelnofen.faceservice.export.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 性别基础信息
 */
public class GenderInfo implements Parcelable {
    public static final int UNKNOWN = -1;// 未知
    public static final int MALE = 0;// 男
    public static final int FEMALE = 1;// 女
    int gender = UNKNOWN;

    public GenderInfo() {
    }

    /**
     * A null source yields UNKNOWN instead of throwing.
     */
    public GenderInfo(GenderInfo genderInfo) {
        if(genderInfo== null){
            this.gender = UNKNOWN;
        }else
        {
            this.gender = genderInfo.getGender();
        }
    }


    /**
     * The code is stored without checking, so values other than -1, 0 or 1 are kept and parcelled
     * unchanged.
     */
    public GenderInfo(int gender){
        this.gender = gender;
    }


    public static final Creator<GenderInfo> CREATOR = new Creator<GenderInfo>() {
        @Override
        public GenderInfo[] newArray(int size) {
            return new GenderInfo[size];
        }

        @Override
        public GenderInfo createFromParcel(Parcel source) {
            // The no-arg constructor first sets UNKNOWN, then the value read from the Parcel
            // replaces it.
            GenderInfo obj = new GenderInfo();
            obj.gender = source.readInt();
            return obj;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(gender);
    }

    public int getGender() {
        return gender;
    }

    /**
     * 创建新的GenderInfo对象，数据是数据源的拷贝
     */
    @Override
    public GenderInfo clone(){
        return new GenderInfo(this);
    }
}
