package cn.com.pelnofen.faceservice.export.enums;

public enum AraImageFormat {

    NV21(0x802),
    NV12(0x801),
    I420(0x601),
    YV12(0x605),
    BGR24(0x201),
    YUYV(0x501),
    GRAY(0x701);

    /**
     * Value handed to the service for this format.
     */
    public int format;

    AraImageFormat(int format) {
        this.format = format;
    }
}
