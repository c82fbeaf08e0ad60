// Stand-in for the separate face-service app (package cn.com.pelnofen.faceservice, service
// cn.com.pelnofen.faceservice.FaceService), which can't be had here: the IFaceService that FaceManager
// binds. It does the image work for real (align, format conversion, crop, rotate, data through file
// paths above FaceManager.PARAMS_MAX_LENGTH) and stands in for the face engine with a plain one: the
// face is the region that stands out from the background (the corner colour), its feature a 4x4 grid
// of mean luma. Engine activation is a licence check: refused (ERR_NOT_ACTIVATED) until a test's own
// call to activate().
package com.pelnofen.stubs.faceservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.RemoteException;

import cn.com.pelnofen.faceservice.export.FaceManager;
import cn.com.pelnofen.faceservice.export.IFaceService;
import cn.com.pelnofen.faceservice.export.IFaceServiceCallback;
import cn.com.pelnofen.faceservice.export.bean.FaceDetails;
import cn.com.pelnofen.faceservice.export.bean.ImageResult;
import cn.com.pelnofen.faceservice.export.enums.AraImageFormat;
import cn.com.pelnofen.faceservice.export.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class FaceServiceApp extends IFaceService.Stub {
    public static final ComponentName COMPONENT =
            new ComponentName("cn.com.pelnofen.faceservice", "cn.com.pelnofen.faceservice.FaceService");
    public static final int ERR_INVALID_PARAM = 2;
    public static final int ERR_UNSUPPORTED = 3;
    public static final int ERR_NOT_ACTIVATED = 5;

    private final List<IFaceServiceCallback> callbacks = new ArrayList<>();
    private volatile boolean activated;
    private int nextFaceId;

    /** Installs the app: bindService of its component connects to this service. */
    public static FaceServiceApp install(Context anyContext) {
        FaceServiceApp svc = new FaceServiceApp();
        shadowOf((Application) anyContext.getApplicationContext()).setComponentNameAndServiceForBindService(COMPONENT, svc);
        return svc;
    }

    /** Not installed: bindService of its component returns false. */
    public static void uninstall(Context anyContext) {
        shadowOf((Application) anyContext.getApplicationContext()).declareComponentUnbindable(COMPONENT);
    }

    /** Activates the engine licence; only a test's own call does this. */
    public void activate() {
        activated = true;
    }

    public synchronized int callbackCount() {
        return callbacks.size();
    }

    @Override
    public void registerCallback(IFaceServiceCallback callback) throws RemoteException {
        synchronized (this) {
            callbacks.add(callback);
        }
        // engine init: activation succeeds only with the licence
        callback.onServiceInitFinished(activated ? 0 : ERR_NOT_ACTIVATED);
    }

    @Override
    public synchronized void unregisterCallback(IFaceServiceCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public Bitmap getAlignedBitmap(Bitmap bitmap, int width, int height) {
        // pads with black or cuts to the size asked
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int w = Math.min(width, bitmap.getWidth()), h = Math.min(height, bitmap.getHeight());
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    @Override
    public ImageResult bitmapToImageData(Bitmap bitmap, int format, int len) {
        AraImageFormat f = ImageFormats.of(format);
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        if (f == null) return new ImageResult(ERR_UNSUPPORTED, null);
        if (len != ImageFormats.length(w, h, f)) return new ImageResult(ERR_INVALID_PARAM, null);
        return result(ImageFormats.encode(pixels(bitmap), w, h, f), len > FaceManager.PARAMS_MAX_LENGTH, "bitmapToImageData");
    }

    @Override
    public ImageResult imageDataToBitmap(byte[] data, int width, int height, int format, boolean isPath) {
        int[] argb = decode(data, width, height, format, isPath);
        if (argb == null) return new ImageResult(ERR_INVALID_PARAM, null);
        return new ImageResult(0, Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888));
    }

    @Override
    public ImageResult cropImage(byte[] data, int width, int height, int left, int top, int right, int bottom,
                                 int len, int format, boolean isPath) {
        int[] argb = decode(data, width, height, format, isPath);
        int w = right - left, h = bottom - top;
        if (argb == null || left < 0 || top < 0 || w <= 0 || h <= 0 || right > width || bottom > height) {
            return new ImageResult(ERR_INVALID_PARAM, null);
        }
        AraImageFormat f = ImageFormats.of(format);
        if (len != ImageFormats.length(w, h, f)) return new ImageResult(ERR_INVALID_PARAM, null);
        int[] crop = new int[w * h];
        for (int y = 0; y < h; y++) {
            System.arraycopy(argb, (top + y) * width + left, crop, y * w, w);
        }
        return result(ImageFormats.encode(crop, w, h, f), len > FaceManager.PARAMS_MAX_LENGTH, "cropImage");
    }

    @Override
    public ImageResult rotateImage(byte[] data, int width, int height, int degree, int format, boolean isPath) {
        int[] argb = decode(data, width, height, format, isPath);
        if (argb == null || (degree != 90 && degree != 180 && degree != 270)) {
            return new ImageResult(ERR_INVALID_PARAM, null);
        }
        // clockwise
        int w = degree == 180 ? width : height, h = degree == 180 ? height : width;
        int[] out = new int[argb.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int nx = degree == 90 ? height - 1 - y : degree == 180 ? width - 1 - x : y;
                int ny = degree == 90 ? x : degree == 180 ? height - 1 - y : width - 1 - x;
                out[ny * w + nx] = argb[y * width + x];
            }
        }
        return result(ImageFormats.encode(out, w, h, ImageFormats.of(format)), isPath, "rotateImage");
    }

    @Override
    public int detectFaces(byte[] data, int width, int height, int format, boolean isPath, List<FaceDetails> faceList) {
        if (!activated) return ERR_NOT_ACTIVATED;
        int[] argb = decode(data, width, height, format, isPath);
        if (argb == null) return ERR_INVALID_PARAM;
        // the face: bounding box of the pixels whose luma is far from the background's (top-left corner)
        int background = ImageFormats.luma(argb[0]);
        Rect box = null;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (Math.abs(ImageFormats.luma(argb[y * width + x]) - background) > 32) {
                    if (box == null) box = new Rect(x, y, x + 1, y + 1);
                    else box.union(x, y, x + 1, y + 1);
                }
            }
        }
        if (box != null && box.width() >= 4 && box.height() >= 4) {
            faceList.add(new FaceDetails(box, nextFaceId++));
        }
        return 0;
    }

    @Override
    public ImageResult extractFaceFeature(byte[] data, int width, int height, int format, boolean isPath, FaceDetails face) {
        if (!activated) return new ImageResult(ERR_NOT_ACTIVATED, null);
        int[] argb = decode(data, width, height, format, isPath);
        Rect r = face == null ? null : face.rect;
        if (argb == null || r == null || r.width() < 4 || r.height() < 4 || !new Rect(0, 0, width, height).contains(r)) {
            return new ImageResult(ERR_INVALID_PARAM, null);
        }
        // feature: mean luma of each cell of a 4x4 grid over the face
        byte[] feature = new byte[16];
        for (int cell = 0; cell < 16; cell++) {
            int x0 = r.left + r.width() * (cell % 4) / 4, x1 = r.left + r.width() * (cell % 4 + 1) / 4;
            int y0 = r.top + r.height() * (cell / 4) / 4, y1 = r.top + r.height() * (cell / 4 + 1) / 4;
            long sum = 0;
            for (int y = y0; y < y1; y++) {
                for (int x = x0; x < x1; x++) sum += ImageFormats.luma(argb[y * width + x]);
            }
            feature[cell] = (byte) (sum / ((x1 - x0) * (y1 - y0)));
        }
        return new ImageResult(0, feature);
    }

    /** Pixels of the image data (read from the file it names when isPath), null if it doesn't fit. */
    private static int[] decode(byte[] data, int width, int height, int format, boolean isPath) {
        AraImageFormat f = ImageFormats.of(format);
        byte[] bytes = isPath && data != null ? FileUtil.getDataFromLocal(new String(data)) : data;
        if (f == null || bytes == null || width <= 0 || height <= 0 || bytes.length != ImageFormats.length(width, height, f)) {
            return null;
        }
        return ImageFormats.decode(bytes, width, height, f);
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] argb = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(argb, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return argb;
    }

    /** Code 0 and the data, or the bytes of the path of a file holding it. */
    private static ImageResult result(byte[] data, boolean toFile, String name) {
        return new ImageResult(0, toFile ? FileUtil.saveDataToLocal(data, name + "_result").getBytes() : data);
    }
}
