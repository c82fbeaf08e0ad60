// Stand-in part of the separate face-service app (see FaceServiceApp): its image-format codec.
// Converts ARGB pixels to and from the byte layouts of AraImageFormat (full-range BT.601 YUV).
package com.pelnofen.stubs.faceservice;

import cn.com.pelnofen.faceservice.export.enums.AraImageFormat;

final class ImageFormats {
    private ImageFormats() {
    }

    static AraImageFormat of(int format) {
        for (AraImageFormat f : AraImageFormat.values()) {
            if (f.format == format) return f;
        }
        return null;
    }

    static int length(int w, int h, AraImageFormat f) {
        switch (f) {
            case BGR24: return w * h * 3;
            case YUYV: return w * h * 2;
            case GRAY: return w * h;
            default: return w * h * 3 / 2;
        }
    }

    /** {y, u, v} byte indexes of pixel (x, y) in a YUV layout. */
    private static int[] yuvIndex(AraImageFormat f, int w, int h, int x, int y) {
        int nv = w * h + (y / 2) * w + (x / 2) * 2;
        int q = (y / 2) * (w / 2) + x / 2;
        switch (f) {
            case NV21: return new int[]{y * w + x, nv + 1, nv};
            case NV12: return new int[]{y * w + x, nv, nv + 1};
            case I420: return new int[]{y * w + x, w * h + q, w * h * 5 / 4 + q};
            case YV12: return new int[]{y * w + x, w * h * 5 / 4 + q, w * h + q};
            default: // YUYV: Y0 U Y1 V
                int base = (y * w + (x & ~1)) * 2;
                return new int[]{base + (x & 1) * 2, base + 1, base + 3};
        }
    }

    static int luma(int c) {
        return clamp(Math.round(0.299f * ((c >> 16) & 0xff) + 0.587f * ((c >> 8) & 0xff) + 0.114f * (c & 0xff)));
    }

    static byte[] encode(int[] argb, int w, int h, AraImageFormat f) {
        byte[] out = new byte[length(w, h, f)];
        int[] sum = f == AraImageFormat.BGR24 || f == AraImageFormat.GRAY ? null : new int[out.length];
        int[] count = sum == null ? null : new int[out.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = argb[y * w + x], r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                int i = y * w + x;
                if (f == AraImageFormat.BGR24) {
                    out[i * 3] = (byte) b;
                    out[i * 3 + 1] = (byte) g;
                    out[i * 3 + 2] = (byte) r;
                } else if (f == AraImageFormat.GRAY) {
                    out[i] = (byte) luma(c);
                } else {
                    int[] idx = yuvIndex(f, w, h, x, y);
                    out[idx[0]] = (byte) luma(c);
                    sum[idx[1]] += clamp(Math.round(-0.168736f * r - 0.331264f * g + 0.5f * b + 128));
                    sum[idx[2]] += clamp(Math.round(0.5f * r - 0.418688f * g - 0.081312f * b + 128));
                    count[idx[1]]++;
                    count[idx[2]]++;
                }
            }
        }
        // chroma: the mean over the pixels that share it
        for (int i = 0; sum != null && i < out.length; i++) {
            if (count[i] > 0) out[i] = (byte) Math.round(sum[i] / (float) count[i]);
        }
        return out;
    }

    static int[] decode(byte[] data, int w, int h, AraImageFormat f) {
        int[] argb = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x, r, g, b;
                if (f == AraImageFormat.BGR24) {
                    b = data[i * 3] & 0xff;
                    g = data[i * 3 + 1] & 0xff;
                    r = data[i * 3 + 2] & 0xff;
                } else if (f == AraImageFormat.GRAY) {
                    r = g = b = data[i] & 0xff;
                } else {
                    int[] idx = yuvIndex(f, w, h, x, y);
                    float yy = data[idx[0]] & 0xff, u = (data[idx[1]] & 0xff) - 128, v = (data[idx[2]] & 0xff) - 128;
                    r = clamp(Math.round(yy + 1.402f * v));
                    g = clamp(Math.round(yy - 0.344136f * u - 0.714136f * v));
                    b = clamp(Math.round(yy + 1.772f * u));
                }
                argb[i] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return argb;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : Math.min(v, 255);
    }
}
