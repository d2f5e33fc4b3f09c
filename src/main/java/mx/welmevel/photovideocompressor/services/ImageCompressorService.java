/*
 * Compresses a list of chosen images into the app's images folder on a background task, while
 * running as a foreground service. A start intent supplies the images and whether to delete
 * originals. After a one-second delay on the handler, an AsyncTask compresses each image, reports
 * progress, and then scans the outputs into the media store, or removes them if the work was
 * cancelled. The service, its handler and the task share mImages, mDeleteImages and mTask. The
 * task's finish and cancel callbacks both end in stopCompression.
 */
package mx.welmevel.photovideocompressor.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import mx.welmevel.photovideocompressor.R;
import mx.welmevel.photovideocompressor.interfaces.CompressorBinder;
import mx.welmevel.photovideocompressor.models.MediaModel;
import mx.welmevel.photovideocompressor.utils.FolderUtil;
import mx.welmevel.photovideocompressor.utils.ImageCompressor;

public class ImageCompressorService extends CompressorService {

    private static final String TAG = "ImageCompressorService";
    public static final String IMAGES = "images";
    public static final String DELETE_IMAGES = "delete";
    private ImageCompressorAsyncTask mTask;
    /**
     * Created on the main thread along with the service, so the delayed start and
     * AsyncTask.execute run there.
     */
    private final Handler mHandler = new Handler();
    private ArrayList<MediaModel> mImages;
    private boolean mDeleteImages;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before onBind returns it, and the platform calls onCreate first.
        mBinder = new LocalBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The base class puts the service in the foreground before the extras are read.
        int response = super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            // The list is expected under IMAGES; each MediaModel supplies the source path that is
            // compressed.
            mImages = intent.getParcelableArrayListExtra(IMAGES);
            mDeleteImages = intent.getBooleanExtra(DELETE_IMAGES, false);
            // The one-second delay lets a client that binds right after starting register its
            // listener before compressionStarted fires.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startCompression();
                }
            }, 1000);
        } else {
            stopSelf(); //El intent viene null
        }
        return response;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "Servicio detenido");
    }

    @Override
    protected void startCompression() {
        // A fresh task is made on each start, because an AsyncTask runs only once.
        mTask = new ImageCompressorAsyncTask(ImageCompressorService.this);
        mTask.execute(ImageCompressorService.this);
    }

    @Override
    public void cancelCompression() {
        // cancel(true) interrupts a pending sleep. The loop then removes outputs already written.
        // Before the delayed start, that start is dropped and the listener hears cancelled at once.
        mHandler.removeCallbacksAndMessages(null);
        // A task that is already cancelled is left alone; its onCancelled sends the single
        // cancelled callback.
        if (mTask != null && !mTask.isCancelled()) {
            mTask.cancel(true);
        } else if (mTask == null && mCompressorListener != null) {
            mCompressorListener.compressionCancelled();
        }
        // Stops at once; the task's onCancelled calls stopCompression again when it ends.
        stopCompression();
    }

    @Override
    protected void stopCompression() {
        super.stopCompression();
        stopSelf();
    }

    @Override
    protected int generateIdNotification() {
        // Differs from the folder service's id 20, so the two services post separate foreground
        // notifications.
        return 10;
    }

    @Override
    protected Notification generateNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels are needed only from Android 8.0. The channel id is shared with the folder
        // service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getString(R.string.compressor_group_name);
            NotificationChannel channel = new NotificationChannel(COMPRESSOR_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
        return new NotificationCompat.Builder(ImageCompressorService.this, COMPRESSOR_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_app_notification)
                .setColor(ContextCompat.getColor(ImageCompressorService.this, R.color.colorPrimary))
                .setContentTitle(getString(R.string.compressor_image_title))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Gives a client in the same process the service, so it can set the listener or cancel.
     */
    public class LocalBinder extends Binder implements CompressorBinder{
        public CompressorService getService() {
            return ImageCompressorService.this;
        }
    }

    private static class ImageCompressorAsyncTask extends AsyncTask<Context, Integer, Boolean> {

        /**
         * Weak, so the task does not keep the service alive. Each callback fetches it again and
         * skips its work if it is gone.
         */
        private WeakReference<ImageCompressorService> reference;
        /**
         * Bytes of all outputs, summed after the loop and reported by onPostExecute.
         */
        private long compressedSize = 0;

        private ImageCompressorAsyncTask(ImageCompressorService reference) {
            this.reference = new WeakReference<>(reference);
        }

        @Override
        protected Boolean doInBackground(Context ... context) {
            ImageCompressorService service = reference.get();
            if (service == null) return false; //Obtener el servicio

            // Outputs keep the order of this list, and the delete step relies on that order.
            ArrayList<MediaModel> images = service.mImages;
            int imagesCount = images.size();
            File imagesFolder = FolderUtil.getAppImagesFolder();
            String[] outputs = new String[imagesCount];
            // The pause before each image shortens with the count: 3 images wait 900 ms each, 10
            // wait 500 ms, 11 wait 250 ms and 101 wait 100 ms.
            long pauseTime = imagesCount <= 5 ? 900 :
                                imagesCount <= 10 ? 500 :
                                imagesCount <= 100 ? 250 : 100;
            int processedCount = 0;
            for (MediaModel model : images) {
                try {
                    Thread.sleep(pauseTime);
                } catch (InterruptedException e) {
                    // A cancel(true) interrupt ends up here, and the loop then reaches the
                    // isCancelled check.
                    e.printStackTrace();
                }
                 // Checked after the pause, so a cancel during the sleep stops before the next
                 // image, and again after the image, so a cancel during the last one is not missed.
                 if (!isCancelled()) {
                     outputs[processedCount] = ImageCompressor.compressImage(model.getPath(), imagesFolder);
                     processedCount++;
                     // Rounded percent: with 4 images the updates are 25, 50, 75 and 100.
                     publishProgress(Math.round((processedCount * 100f) / imagesCount));
                     if (!isCancelled()) continue;
                 }

                 for (String r : outputs) {
                     if (r == null) continue;
                     File f = new File(r);
                     if (f.exists()) {
                         f.delete();
                     }
                 }
                 // AsyncTask sends a result returned after a cancel to onCancelled, not to
                 // onPostExecute.
                 return false;
            }
            // An image without output left a null slot, which the scanner can't take.
            ArrayList<String> written = new ArrayList<>(Arrays.asList(outputs));
            written.removeAll(Collections.singleton(null));
            MediaScannerConnection.scanFile(context[0].getApplicationContext(), written.toArray(new String[0]), null, null);

            // Originals are deleted only after all were compressed, each only if it has an
            // output, then rescanned so the media store drops them.
            if (service.mDeleteImages) {
                // index walks the images in the same order as the compression loop, so
                // outputs[index] is this image's result. An image with a null slot keeps its
                // original.
                int index = 0;
                String[] originalPaths = new String[images.size()];
                for (MediaModel image : images) {
                    File f = new File(image.getPath());
                    if (outputs[index] != null) f.delete();
                    // Every original path is collected for the rescan, whether or not its file was
                    // deleted.
                    originalPaths[index] = image.getPath();
                    index++;
                }
                MediaScannerConnection.scanFile(context[0].getApplicationContext(), originalPaths, null, null);

            }

            for (String r : outputs) {
                if (r == null) continue;
                // A path whose file is missing adds 0, because File.length returns 0 for it.
                compressedSize += new File(r).length();
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the start callback comes first.
            ImageCompressorService service = reference.get(); //Obtener el servicio
            if (service != null) {
                if (service.mCompressorListener != null) {
                    service.mCompressorListener.compressionStarted();
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            ImageCompressorService service = reference.get(); //Obtener el servicio
            if (service != null) {
                if (service.mCompressorListener != null) {
                    if (success) {
                        service.mCompressorListener.compressionFinished(compressedSize);
                    } else {
                        service.mCompressorListener.compressionError();
                    }
                }
                // The service stops after both success and error.
                service.stopCompression();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            ImageCompressorService service = reference.get(); //Obtener el servicio
            if (service != null) {
                if (service.mCompressorListener != null) {
                    // values[0] is the rounded percent from the loop, 0 to 100.
                    service.mCompressorListener.compressionProgress(values[0]);
                }
            }
        }

        @Override
        protected void onCancelled(Boolean aBoolean) {
            ImageCompressorService service = reference.get(); //Obtener el servicio
            if (service != null) {
                if (service.mCompressorListener != null) {
                    service.mCompressorListener.compressionCancelled();
                }
                // Also stops the service after a cancel, even if cancelCompression has already
                // stopped it.
                service.stopCompression();
            }
        }
    }
}
