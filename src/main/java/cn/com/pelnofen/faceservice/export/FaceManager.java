/*
 * Binds the face service app by explicit component name and keeps the resulting IFaceService proxy
 * in two places: this object and the static AraImageUtil.iFaceService. That lets helper code reach
 * the service without holding a FaceManager. Call connectService first. The proxy is only set
 * later, when the system calls onServiceConnected, and the optional listener is told then.
 * registerCallback and unregisterCallback go through that proxy, so they belong after the
 * connection. disconnectService and onServiceDisconnected both clear the two references.
 */
package cn.com.pelnofen.faceservice.export;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import cn.com.pelnofen.faceservice.export.util.AraImageUtil;

/**
 * Binds the face service app and hands the bound service to AraImageUtil.
 */
public class FaceManager {
    private static final String TAG = "FaceManager";
    private static final String SERVICE_PACKAGE = "cn.com.pelnofen.faceservice";
    private static final String SERVICE_CLASS = "cn.com.pelnofen.faceservice.FaceService";

    /**
     * Image data longer than this goes to and from the service as the bytes of a file path
     * (see FileUtil), below the binder transaction limit.
     */
    public static final int PARAMS_MAX_LENGTH = 512 * 1024;

    /**
     * Static, so setDebug switches logging for every FaceManager at once; it only gates the Log.i
     * lines in the connection callbacks.
     */
    private static boolean debug = false;

    private Context context;
    private IFaceService iFaceService;
    private FaceServiceConnectionListener listener;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (debug) Log.i(TAG, "onServiceConnected: " + name);
            // asInterface turns the raw binder into a typed proxy; AraImageUtil gets the same
            // proxy so its static helpers share this connection.
            iFaceService = IFaceService.Stub.asInterface(service);
            AraImageUtil.iFaceService = iFaceService;
            if (listener != null) {
                listener.onServiceConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (debug) Log.i(TAG, "onServiceDisconnected: " + name);
            // Clearing both references makes callers that test AraImageUtil.iFaceService for null,
            // as FaceServer.registerBgr24 does, return false instead of calling the service.
            iFaceService = null;
            AraImageUtil.iFaceService = null;
            if (listener != null) {
                listener.onServiceDisconnected();
            }
        }
    };

    public FaceManager(Context context) {
        // The binding outlives the activity that makes it, as AraImageUtil is used by later screens.
        this.context = context.getApplicationContext();
    }

    public static void setDebug(boolean debug) {
        FaceManager.debug = debug;
    }

    public void setFaceServiceConnectionListener(FaceServiceConnectionListener listener) {
        this.listener = listener;
    }

    /**
     * Binds the face service; the listener hears of the connection once it is made.
     *
     * @throws ServiceNotFoundException when the face service app is not installed
     */
    public void connectService() throws ServiceNotFoundException {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(SERVICE_PACKAGE, SERVICE_CLASS));
        // bindService returns false when the system cannot bind the component; true only means the
        // bind was started, not that onServiceConnected has run.
        if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            throw new ServiceNotFoundException("face service not found: " + SERVICE_PACKAGE);
        }
    }

    public void disconnectService() {
        // unbindService throws IllegalArgumentException when this connection is not bound, so pair
        // it with a successful connectService; the references are cleared here because a voluntary
        // unbind does not call onServiceDisconnected.
        context.unbindService(serviceConnection);
        iFaceService = null;
        AraImageUtil.iFaceService = null;
    }

    public void registerCallback(IFaceServiceCallback callback) {
        try {
            iFaceService.registerCallback(callback);
        } catch (RemoteException e) {
            Log.e(TAG, "registerCallback: " + e.getMessage());
        }
    }

    public void unregisterCallback(IFaceServiceCallback callback) {
        try {
            iFaceService.unregisterCallback(callback);
        } catch (RemoteException e) {
            Log.e(TAG, "unregisterCallback: " + e.getMessage());
        }
    }
}
