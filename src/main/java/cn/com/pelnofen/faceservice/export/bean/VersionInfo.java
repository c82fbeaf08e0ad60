package cn.com.pelnofen.faceservice.export.bean;

/**
 * 版本信息
 */
public class VersionInfo {
    /**
     * Nothing in this class assigns these fields, so a default-constructed instance returns null
     * from every getter.
     */
    private String version = null;
    private String buildDate = null;
    private String copyRight = null;

    /**
     * 获取版本号
     */
    public String getVersion() {
        return version;
    }

    /**
     * 获取编译日期
     */
    public String getBuildDate() {
        return buildDate;
    }

    /**
     * 获取版权信息
     */
    public String getCopyRight() {
        return copyRight;
    }

    @Override
    public String toString() {
        // Each value is quoted, so a null field prints as 'null'.
        return "VersionInfo{" +
                "version='" + version + '\'' +
                ", buildDate='" + buildDate + '\'' +
                ", copyRight='" + copyRight + '\'' +
                '}';
    }
}
