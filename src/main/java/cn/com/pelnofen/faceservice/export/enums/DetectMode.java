/*
 * Names the video and image detection modes, each with a long code read through getMode.
 */
package cn.com.pelnofen.faceservice.export.enums;

public enum DetectMode {

    ASF_DETECT_MODE_VIDEO(0x00000000),
    /**
     * The L suffix makes this literal a positive long; written as an int literal, the same hex
     * would be -1.
     */
    ASF_DETECT_MODE_IMAGE(0xFFFFFFFFL);

    private long mode;
    DetectMode(long mode) {
        this.mode =  mode;
    }

    public long getMode() {
        return mode;
    }
}
