package cn.com.pelnofen.faceservice.export;

import android.graphics.Bitmap;
import cn.com.pelnofen.faceservice.export.IFaceServiceCallback;
import cn.com.pelnofen.faceservice.export.bean.FaceDetails;
import cn.com.pelnofen.faceservice.export.bean.ImageResult;

/**
 * The face service. When isPath is true, data holds the bytes of a local file path (see FileUtil)
 * instead of the image data; results longer than FaceManager.PARAMS_MAX_LENGTH come back the same way.
 */
interface IFaceService {
    void registerCallback(IFaceServiceCallback callback);

    void unregisterCallback(IFaceServiceCallback callback);

    Bitmap getAlignedBitmap(in Bitmap bitmap, int width, int height);

    ImageResult bitmapToImageData(in Bitmap bitmap, int format, int len);

    ImageResult imageDataToBitmap(in byte[] data, int width, int height, int format, boolean isPath);

    ImageResult cropImage(in byte[] data, int width, int height, int left, int top, int right, int bottom, int len, int format, boolean isPath);

    ImageResult rotateImage(in byte[] data, int width, int height, int degree, int format, boolean isPath);

    // 0 on success, the faces found are put in faceList
    int detectFaces(in byte[] data, int width, int height, int format, boolean isPath, out List<FaceDetails> faceList);

    // code 0 and the feature data (byte[]) of the face
    ImageResult extractFaceFeature(in byte[] data, int width, int height, int format, boolean isPath, in FaceDetails face);
}
