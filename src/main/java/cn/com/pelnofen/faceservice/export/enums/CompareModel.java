/*
 * Selects the face comparison mode, either live photo against a stored face or ID photo against ID
 * photo, each carrying an int code read through getModel.
 */
package cn.com.pelnofen.faceservice.export.enums;

public enum  CompareModel {

    /**
     * 现场生活照模式，用于判断从摄像头实时捕获的人脸图像与预留人脸图像信息是否为同一人。属于1：1人 脸识别，可用于实现实时人证核验、客户端本地识别等功能。
     */
    LIFE_PHOTO(0x01),

    /**
     * 证件照模式，用于判断两张证件照中的人像是否为同一人。属于1：1人脸识别，可用于实现证件鉴 别，证照比对等功能。
     */
    ID_CARD(0x02);

    private int model;
    CompareModel(int model) {
        this.model =  model;
    }

    public int getModel() {
        return model;
    }
}
