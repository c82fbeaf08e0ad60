/*
 * Names the two mirror orientations, with a public flag that is true only for HORIZONTAL.
 */
package cn.com.pelnofen.faceservice.export.enums;

public enum AraMirrorOrient {

    HORIZONTAL(true),
    VERTICAL(false);

    public boolean horizontal;

    AraMirrorOrient(boolean horizontal) {
        this.horizontal = horizontal;
    }
}
