/*
 * Image detection model with a single RGB constant whose int code is read through getModel.
 */
package cn.com.pelnofen.faceservice.export.enums;

public enum DetectModel {

    /**
     * RGB图像检测模式
     */
    RGB(0x1);

    private int model;
    DetectModel(int model) {
        this.model =  model;
    }

    public int getModel() {
        return model;
    }
}
