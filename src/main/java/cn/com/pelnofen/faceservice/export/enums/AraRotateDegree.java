/*
 * Lists the supported rotation angles; each holds the degree value that AraImageUtil.rotateImage
 * sends to the service.
 */
package cn.com.pelnofen.faceservice.export.enums;

public enum AraRotateDegree {

    DEGREE_90(90),
    DEGREE_180(180),
    DEGREE_270(270);

    public int degree;

    AraRotateDegree(int degree) {
        this.degree = degree;
    }
}
