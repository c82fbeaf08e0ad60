/*
 * Enum with a single constant, ASF_OP_ALL_OUT, and no fields or methods.
 */
package cn.com.pelnofen.faceservice.export.enums;

public enum DetectFaceOrientPriority {

    /**
     * 全角度检测
     */
    ASF_OP_ALL_OUT
}
