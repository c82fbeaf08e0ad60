/*
 * Callbacks a client implements to learn when the face service connects or disconnects.
 */
package cn.com.pelnofen.faceservice.export;

public interface FaceServiceConnectionListener {
    void onServiceConnected();

    void onServiceDisconnected();

}
