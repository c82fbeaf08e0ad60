/*
 * Image layouts the service accepts, each tied to the int that service calls take, as FaceServer
 * passes BGR24.format.
 */
package cn.com.pelnofen.faceservice.export.enums;

public enum AraImageFormat {

    NV21(1),
    NV12(2),
    I420(3),
    YV12(4),
    BGR24(5),
    YUYV(6),
    GRAY(7);

    /**
     * Value handed to the service for this format.
     */
    public int format;

    AraImageFormat(int format) {
        this.format = format;
    }
}
