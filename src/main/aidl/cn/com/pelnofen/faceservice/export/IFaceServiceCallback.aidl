package cn.com.pelnofen.faceservice.export;

/**
 * Called by the face service when its engine init (activation) finishes; 0 means success.
 */
interface IFaceServiceCallback {
    void onServiceInitFinished(int result);
}
