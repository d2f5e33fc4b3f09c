/*
 * Base for the foreground compression services. A start command puts the service in the foreground
 * with a notification built by the subclass, and clients bind to get the binder the subclass
 * created, register a listener and may cancel. Subclasses supply the notification and its id, set
 * mBinder, and run the work; stopCompression removes the notification.
 */
package mx.welmevel.photovideocompressor.services;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import mx.welmevel.photovideocompressor.interfaces.CompressorListener;

public abstract class CompressorService extends Service {
    protected static final String COMPRESSOR_CHANNEL_ID = "compressor_channel";
    /**
     * Set by the bound client and may be null, so the subclasses check it before every callback.
     */
    protected CompressorListener mCompressorListener;
    protected IBinder mBinder;

    /******************************************** CICLO DE BINDING ********************************************/
    /*
        onCreate
        onStartCommand
        onBind
        onUnbind
        onDestroy
     */

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = generateNotification();
        startForeground(generateIdNotification(), notification);
        // Not sticky: if the process is killed, the system does not restart the service to redo
        // the work.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null unless a subclass has set mBinder; both subclasses here set it in onCreate.
        return mBinder;
    }


    /******************************************** GETTERS & SETTERS ********************************************/
    public void setCompressorListener(CompressorListener compressorListener) {
        this.mCompressorListener = compressorListener;
    }


    /******************************************** MÉTODOS DE COMPRESIÓN ********************************************/

    protected abstract void startCompression();
    public abstract void cancelCompression();
    protected void stopCompression() {
        stopForeground(true);
    }
    protected abstract int generateIdNotification();
    protected abstract Notification generateNotification();
}
