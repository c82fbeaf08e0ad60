/*
 * Image helpers (4-alignment of bitmaps, bitmap to raw data and back, crop and rotate) that check
 * their arguments and then forward the work to the remote IFaceService held in the static
 * iFaceService field, which must be assigned before any call. Byte payloads longer than
 * FaceManager.PARAMS_MAX_LENGTH do not go through the call directly: input is written with
 * FileUtil.saveDataToLocal and only the path bytes are sent, and an oversized result arrives as
 * path bytes that are read back with FileUtil.getDataFromLocal. Expected buffer sizes come from
 * getDataLengthBySizeAndFormat, and outcomes are returned as an ImageResult holding a code and an
 * object.
 */
package cn.com.pelnofen.faceservice.export.util;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.RemoteException;
import android.util.Log;

import cn.com.pelnofen.faceservice.export.FaceManager;
import cn.com.pelnofen.faceservice.export.IFaceService;
import cn.com.pelnofen.faceservice.export.bean.ImageResult;
import cn.com.pelnofen.faceservice.export.enums.AraImageFormat;
import cn.com.pelnofen.faceservice.export.enums.AraRotateDegree;

public class AraImageUtil {

    /**
     * Shared by every method in the class; a null value makes each public method throw
     * NullPointerException before any other check.
     */
    public static IFaceService iFaceService;

    /**
     * 如从相机返回的原始图片数据宽或高不是4的倍数，可使用该接口，将宽高对齐为4的倍数。
     *
     * @param bitmap 待处理bitmap
     * @param isFloor 设置是“舍弃不是4的倍数的宽高数据”
     *               或是“将宽高补齐为4的倍数”
     *               true：舍弃不是4的倍数的宽高数据
     *               false：将宽高补齐为4的倍数
     * @return 返回对齐为4的倍数的bitmap
     */
    public static Bitmap getAlignedBitmap(Bitmap bitmap, boolean isFloor) {
        if (!isConnectService()) {
            throw new NullPointerException("Not connect service");
        }

        // 判断bitmap
        if (bitmap == null) return null;
        //判断bitmap的Config标识类型
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888 && bitmap.getConfig() != Bitmap.Config.RGB_565) return null;

        //如果宽高为4的倍数
        if ((bitmap.getWidth() & 3) == 0 && (bitmap.getHeight() & 3) == 0) {
            return bitmap;
        }

        // Example with width 641: floor gives 641 & ~3 = 640, while padding gives 641 + (4 - 1) %
        // 4 = 644.
        int width = isFloor ? (bitmap.getWidth() & ~3) : bitmap.getWidth() + (4 - (bitmap.getWidth() & 3)) % 4;
        int height = isFloor ? (bitmap.getHeight() & ~3) : bitmap.getHeight() + (4 - (bitmap.getHeight() & 3)) % 4;

        try {
            Log.e("dbg","getAlignedBitmap : " );
            // The service builds the resized bitmap; a RemoteException makes the method return
            // null.
            return iFaceService.getAlignedBitmap(bitmap, width, height);
        } catch (RemoteException e) {
            Log.e("dbg","getAlignedBitmap : "  + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Gives the byte count of one frame in the given format; callers use it both to check input
     * length and to tell the service the output size.
     */
    private static int getDataLengthBySizeAndFormat(int width, int height, AraImageFormat araImageFormat) {
        if (araImageFormat == null) {
            throw new NullPointerException("araImageFormat not specified");
        }

        // An IllegalArgumentException thrown here is caught by the callers' catch (Exception)
        // blocks, which then return the ImageResult as last assigned.
        if (((width & 3) != 0) || ((height & 3) != 0)) {
            throw new IllegalArgumentException("invalid width or height, width and height must be a multiple of 4");
        }

        switch (araImageFormat) {
            case NV21:
            case NV12:
            case I420:
            case YV12:
                // These 4:2:0 layouts hold a full Y plane plus U and V planes at a quarter size
                // each; for 640x480 that is 307200 + 2 * 76800 = 460800 bytes.
                return width * height * 3 / 2;
            case BGR24:
                // BGR24 uses 3 bytes per pixel, YUYV 2 and GRAY 1.
                return width * height * 3;
            case YUYV:
                return width * height * 2;
            case GRAY:
                return width * height;
            default:
                throw new IllegalArgumentException("invalid araImageFormat '" + araImageFormat + "'");
        }
    }

    /**
     * 将Bitmap图像转换为特定格式的图像数据
     *
     * @param bitmap         原始图像Bitmap对象
     * @param araImageFormat 图像格式
     * @return {@link ImageResult} object with code and image data
     */
    public static ImageResult bitmapToImageData(Bitmap bitmap, AraImageFormat araImageFormat) {
        if (!isConnectService()) {
            throw new NullPointerException("Not connect service");
        }

        ImageResult imageResult = new ImageResult();
        // A null format or bitmap yields code 4 without a service call.
        if (araImageFormat == null || bitmap == null) {
            imageResult.setCode(4);
        } else {
            try {
                // The bitmap's width and height must both be multiples of 4, or the length check
                // throws before the service is called.
                int len = getDataLengthBySizeAndFormat(bitmap.getWidth(), bitmap.getHeight(), araImageFormat);
                imageResult = iFaceService.bitmapToImageData(bitmap, araImageFormat.format, len);
                // When the output would exceed the limit, the service returns path bytes in place
                // of the data, and the file is read only when the code is 0.
                if (len > FaceManager.PARAMS_MAX_LENGTH) {
                    if (imageResult.getCode() == 0) {
                        String path = new String((byte[]) imageResult.getObject());
                        imageResult.setObject(FileUtil.getDataFromLocal(path));
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return imageResult;
    }

    /**
     * 将特定格式的图像数据转换为Bitmap
     *
     * @param data           图像数据
     * @param width          宽度
     * @param height         高度
     * @param araImageFormat 图像格式
     * @return {@link ImageResult} object with code and image data
     */
    public static ImageResult imageDataToBitmap(byte[] data, int width, int height, AraImageFormat araImageFormat) {
        if (!isConnectService()) {
            throw new NullPointerException("Not connect service");
        }

        ImageResult imageResult = new ImageResult();
        // Records a spilled input file so that it can be deleted after the call on every branch.
        String path = "";
        if (araImageFormat == null || data == null) {
            imageResult.setCode(4);
        } else {
            try {
                int length = data.length;
                // Large input is written to a file before its length is checked, so the mismatch
                // branch also leaves a file to delete.
                if (length > FaceManager.PARAMS_MAX_LENGTH) {
                    path = FileUtil.saveDataToLocal(data, "imageDataToBitmap");
                    byte[] path_byte = path.getBytes();
                    // A length that does not match width, height and format yields code 1 without
                    // a service call.
                    if (length != getDataLengthBySizeAndFormat(width, height, araImageFormat)) {
                        imageResult.setCode(1);
                    } else {
                        // The final true tells the service that the bytes are a file path and not
                        // pixel data.
                        imageResult = iFaceService.imageDataToBitmap(path_byte, width, height, araImageFormat.format, true);
                    }
                } else {
                    if (data.length != getDataLengthBySizeAndFormat(width, height, araImageFormat)) {
                        imageResult.setCode(1);
                    } else {
                        imageResult = iFaceService.imageDataToBitmap(data, width, height, araImageFormat.format, false);
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs after success, a code set locally and a caught exception alike.
        FileUtil.deleteTemporaryFile(path);

        return imageResult;
    }

    /**
     * 裁剪图像数据，并转换为特定格式
     *
     * @param originImageData 原始图像数据
     * @param originWidth     原始图像宽
     * @param originHeight    原始图像高
     * @param rect            裁剪区域，left、top、right、bottom的值必须为4的倍数，right表示图像 中的第（right-1）列像素，即right为开区间，bottom含义与right同理
     * @param araImageFormat  原始图像格式
     * @return {@link ImageResult} object with code and image data
     */
    public static ImageResult cropImage(byte[] originImageData, int originWidth, int originHeight, Rect rect, AraImageFormat araImageFormat) {
        if (!isConnectService()) {
            throw new NullPointerException("Not connect service");
        }

        ImageResult imageResult = new ImageResult();
        boolean bSaveToLocal = false;
        String path = "";
        byte[] data = originImageData;
        // Input larger than the limit is passed by path, and bSaveToLocal tells the service how to
        // read it.
        if (originImageData.length > FaceManager.PARAMS_MAX_LENGTH) {
            bSaveToLocal = true;
            path = FileUtil.saveDataToLocal(originImageData, "cropImage");
            data = path.getBytes();
        }
        try {
            if (rect == null || araImageFormat == null) {
                imageResult.setCode(4);
            } else {
                // The output size comes from the crop rectangle; rect.width() is right minus left,
                // so left 0 and right 320 give 320 columns, and both sides must be multiples of 4.
                int len = getDataLengthBySizeAndFormat(rect.width(), rect.height(), araImageFormat);
                imageResult = iFaceService.cropImage(data, originWidth, originHeight,
                        rect.left, rect.top, rect.right,rect.bottom, len, araImageFormat.format, bSaveToLocal);
                // Whether the result comes back as a file depends on the output length, not on
                // whether the input was spilled.
                if (len > FaceManager.PARAMS_MAX_LENGTH) {
                    if (imageResult.getCode() == 0) {
                        String resultPath = new String((byte[]) imageResult.getObject());
                        imageResult.setObject(FileUtil.getDataFromLocal(resultPath));
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Deletes only the input file; a result file read through resultPath is not removed here.
        FileUtil.deleteTemporaryFile(path);

        return imageResult;
    }

    /**
     * 图像旋转
     *
     * @param originImageData 原始图像数据
     * @param originWidth     原始图像宽
     * @param originHeight    原始图像高
     * @param araRotateDegree 图像旋转角度，支持90，180，270
     * @param araImageFormat  原始图像格式
     * @return {@link ImageResult} object with code and image data
     */
    public static ImageResult rotateImage(byte[] originImageData, int originWidth, int originHeight, AraRotateDegree araRotateDegree, AraImageFormat araImageFormat) {
        if (!isConnectService()) {
            throw new NullPointerException("Not connect service");
        }

        ImageResult imageResult = new ImageResult();
        String path = "";
        boolean bSaveToLocal = false;
        byte[] data = originImageData;
        // Spills large input to a file exactly as cropImage does.
        if (originImageData.length > FaceManager.PARAMS_MAX_LENGTH) {
            bSaveToLocal = true;
            path = FileUtil.saveDataToLocal(originImageData, "rotateImage_origin");
            data = path.getBytes();
        }
        try {
            if (data == null || araImageFormat == null || araRotateDegree == null) {
                imageResult.setCode(4);
            } else {
                int degree = araRotateDegree.degree;
                imageResult = iFaceService.rotateImage(data, originWidth, originHeight, degree, araImageFormat.format, bSaveToLocal);
                // Unlike cropImage, the result is read from a file whenever the input was spilled,
                // going by input size rather than a computed output length.
                if (bSaveToLocal) {
                    if (imageResult.getCode() == 0) {
                        String resultPath = new String((byte[]) imageResult.getObject());
                        imageResult.setObject(FileUtil.getDataFromLocal(resultPath));
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        FileUtil.deleteTemporaryFile(path);

        return imageResult;
    }

    /**
     * Tests only that the field is set, not that the remote service is still reachable.
     */
    private static boolean isConnectService() {
        return iFaceService != null;
    }
}
