/*
 * Names the Android ABIs by an int value; that field is package-private, so only code in this
 * package can read it.
 */
package cn.com.pelnofen.faceservice.export.enums;

public enum  RuntimeABI {

    /**
     * 不支持的ABI
     */
    ANDROID_ABI_UNSUPPORTED(0),

    /**
     * ARM64 ABI
     */
    ANDROID_ABI_ARM64(1),

    /**
     * ARM32 ABI
     */
    ANDROID_ABI_ARM32(2);

    int value;

    RuntimeABI(int value) {
        this.value = value;
    }
}
