/*
 * Checked exception with a message, so callers of connectService must handle a failed bind.
 */
package cn.com.pelnofen.faceservice.export;

/**
 * Thrown by FaceManager.connectService when the face service app cannot be bound (not installed).
 */
public class ServiceNotFoundException extends Exception {

    public ServiceNotFoundException(String message) {
        super(message);
    }
}
