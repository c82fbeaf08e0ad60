/*
 * Holds a face's yaw, roll and pitch angles plus an integer status, and passes them between
 * processes as an Android Parcelable. The four values are written to and read from a Parcel in the
 * fixed order yaw, roll, pitch, status, so writeToParcel and CREATOR must always change together.
 * Copies go through the copy constructor, which clone also uses.
 */
package cn.com.pelnofen.faceservice.export.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Face3DAngle implements Parcelable {
    /**
     * Package-private with no setters, so CREATOR in this class can fill them in directly.
     */
    float yaw = 0, roll = 0, pitch = 0;
    int status = 1;
    public Face3DAngle(){
    }

    public Face3DAngle(Face3DAngle faceAngle){
        // A null source gives the same values as the no-arg constructor: all angles 0 and status
        // 1.
        if(faceAngle == null){
            this.yaw = 0;
            this.roll = 0;
            this.pitch = 0;
            this.status = 1;
        }else{
            this.yaw = faceAngle.getYaw();
            this.roll = faceAngle.getRoll();
            this.pitch = faceAngle.getPitch();
            this.status = faceAngle.getStatus();
        }
    }

    public Face3DAngle(float yaw, float roll, float pitch, int status) {
        this.yaw = yaw;
        this.roll = roll;
        this.pitch = pitch;
        this.status = status;
    }

    public static final Creator<Face3DAngle> CREATOR = new Creator<Face3DAngle>() {
        @Override
        public Face3DAngle[] newArray(int size) {
            return new Face3DAngle[size];
        }

        @Override
        public Face3DAngle createFromParcel(Parcel source) {
            // Reads must follow the write order exactly; swapping two reads would silently move
            // angle values between fields.
            Face3DAngle obj = new Face3DAngle();
            obj.yaw = source.readFloat();
            obj.roll = source.readFloat();
            obj.pitch = source.readFloat();
            obj.status = source.readInt();
            return obj;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(yaw);
        dest.writeFloat(roll);
        dest.writeFloat(pitch);
        dest.writeInt(status);
    }

    public float getYaw() {
        return yaw;
    }

    public float getRoll() {
        return roll;
    }

    public float getPitch() {
        return pitch;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public Face3DAngle clone(){
        return new Face3DAngle(this);
    }

    @Override
    public String toString() {
        return "Face3DAngle{" +
                "yaw=" + yaw +
                ", roll=" + roll +
                ", pitch=" + pitch +
                ", status=" + status +
                '}';
    }
}
