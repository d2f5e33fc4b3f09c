/*
 * Compresses every image found directly inside one folder on a background task and writes the
 * results into a copy folder derived from it, while running as a foreground service. A start
 * intent supplies the folder and whether to delete originals. After a one-second delay on the
 * handler, an AsyncTask walks the images and reports progress to the listener. It then either
 * scans the new files into the media store or, if cancelled, removes what it wrote. The service,
 * its handler and the task share mFolder, mDeleteImages and mTask. The task's finish and cancel
 * callbacks both end in stopCompression.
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
import mx.welmevel.photovideocompressor.models.FolderModel;
import mx.welmevel.photovideocompressor.utils.FolderUtil;
import mx.welmevel.photovideocompressor.utils.ImageCompressor;
import mx.welmevel.photovideocompressor.utils.ImageFileFilter;

public class FolderCompressorService extends CompressorService {

    private static final String TAG = "FolderCompressorService";
    public static final String FOLDER = "folder";
    public static final String DELETE_IMAGES = "delete";
    private FolderCompressorAsyncTask mTask;
    /**
     * Bound to the thread that creates the service, which is the main thread, so the delayed start
     * and AsyncTask.execute run there.
     */
    private final Handler mHandler = new Handler();
    private FolderModel mFolder;
    private boolean mDeleteImages;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must exist before onBind returns it, and the platform calls onCreate first.
        mBinder = new LocalBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The base class goes into the foreground first, so the notification already shows during
        // the delay before work starts.
        int response = super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            mFolder = intent.getParcelableExtra(FOLDER);
            mDeleteImages = intent.getBooleanExtra(DELETE_IMAGES, false);
            // Because of the one-second delay, a client that binds right after starting can
            // register its listener before onPreExecute sends compressionStarted.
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
        // A new task is made each time, because an AsyncTask can be executed only once.
        mTask = new FolderCompressorAsyncTask(FolderCompressorService.this);
        mTask.execute(FolderCompressorService.this);
    }

    @Override
    public void cancelCompression() {
        // cancel(true) interrupts the worker. A sleep cut short is caught, and the loop then sees
        // isCancelled and removes outputs already written. Before the delayed start, that start is
        // dropped and the listener hears cancelled at once.
        mHandler.removeCallbacksAndMessages(null);
        // A task that is already cancelled gets no second cancel and no second cancelled callback;
        // its own onCancelled reports the cancel.
        if (mTask != null && !mTask.isCancelled()) {
            mTask.cancel(true);
        } else if (mTask == null && mCompressorListener != null) {
            mCompressorListener.compressionCancelled();
        }
        // Runs at once, so the notification and the service stop before the task's onCancelled,
        // which calls stopCompression again.
        stopCompression();
    }

    @Override
    protected void stopCompression() {
        super.stopCompression();
        stopSelf();
    }

    @Override
    protected int generateIdNotification() {
        // Differs from the image service's id 10, so each service posts its own foreground
        // notification.
        return 20;
    }

    @Override
    protected Notification generateNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8.0. Both services use the same channel id, and
        // creating a channel that already exists does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getString(R.string.compressor_group_name);
            NotificationChannel channel = new NotificationChannel(COMPRESSOR_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
        return new NotificationCompat.Builder(FolderCompressorService.this, COMPRESSOR_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_app_notification)
                .setColor(ContextCompat.getColor(FolderCompressorService.this, R.color.colorPrimary))
                .setContentTitle(getString(R.string.compressor_image_title))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Lets a client in the same process reach the service to set the listener or to cancel.
     */
    public class LocalBinder extends Binder implements CompressorBinder{
        public CompressorService getService() {
            return FolderCompressorService.this;
        }
    }

    private static class FolderCompressorAsyncTask extends AsyncTask<Context, Integer, Boolean> {

        /**
         * Weak, so a pending task does not keep the service alive. Each callback fetches it again
         * and does nothing if it is gone.
         */
        private WeakReference<FolderCompressorService> reference;
        /**
         * Total bytes of the output files. It is filled at the end of doInBackground and read in
         * onPostExecute on the main thread.
         */
        private long compressedSize = 0;

        private FolderCompressorAsyncTask(FolderCompressorService reference) {
            this.reference = new WeakReference<>(reference);
        }

        @Override
        protected Boolean doInBackground(Context ... context) {
            FolderCompressorService service = reference.get();
            // If the service is gone, onPostExecute finds it gone too, so no listener call or stop
            // follows.
            if (service == null) return false; //Obtener el servicio

            ArrayList<String> imagesPath = new ArrayList<>();
            File folder = new File(service.mFolder.getPath());
            if (folder.exists() && folder.isDirectory()) {
                File[] images = folder.listFiles();
                for (File image : images) {
                    if (ImageFileFilter.isImage(image)) {
                        imagesPath.add(image.getAbsolutePath());
                    }
                }
                int processedCount = 0;
                int imagesCount = imagesPath.size();
                // The pause before each image gets shorter as the count grows: with 4 images each
                // waits 900 ms, with 8 500 ms, with 60 250 ms and with 300 100 ms.
                long pauseTime = imagesCount <= 5 ? 900 :
                                 imagesCount <= 10 ? 500 :
                                 imagesCount <= 100 ? 250 : 100;
                // Outputs go to a folder that FolderUtil derives from the source folder, not to
                // the source folder itself.
                File imagesFolder = FolderUtil.getImagesFolderCopy(folder);
                // One slot per image in processing order. After a cancel, the slots not yet
                // reached stay null.
                String[] outputs = new String[imagesCount];
                for (String imagePath : imagesPath) {
                    try {
                        Thread.sleep(pauseTime);
                    } catch (InterruptedException e) {
                        // An interrupt from cancel(true) lands here. The loop does not exit here;
                        // it goes on to the isCancelled check.
                        e.printStackTrace();
                    }
                    // Checked after the pause, so a cancel during the sleep stops before the next
                    // image, and again after the image, so a cancel during the last one is not
                    // missed.
                    if (!isCancelled()) {
                        outputs[processedCount] = ImageCompressor.compressImage(imagePath, imagesFolder);
                        processedCount++;
                        // Percent done, rounded. With 3 images the updates are 33, 67 and 100;
                        // with 300 images the first update is 0.
                        publishProgress(Math.round((processedCount*100f)/imagesCount));
                        if (!isCancelled()) continue;
                    }

                    for (String r : outputs) {
                        if (r == null) continue;
                        File f = new File(r);
                        if (f.exists()) {
                            f.delete();
                        }
                    }
                    // After a cancel, AsyncTask sends this false result to onCancelled instead of
                    // onPostExecute.
                    return false;
                }
                // Registers the new files with the media store. An image without output left a
                // null slot, which the scanner can't take.
                ArrayList<String> written = new ArrayList<>(Arrays.asList(outputs));
                written.removeAll(Collections.singleton(null));
                MediaScannerConnection.scanFile(context[0].getApplicationContext(), written.toArray(new String[0]), null, null);

                // Originals are deleted only after every image was compressed, each only if it
                // has an output. The second scan lets the media store drop their entries.
                if (service.mDeleteImages) {
                    for (String path : imagesPath) {
                        File f = new File(path);
                        // indexOf gives this path's position in the list. Paths from one directory
                        // listing are unique, so that position is the slot the loop filled for it.
                        // An original with a null slot is kept.
                        if (outputs[imagesPath.indexOf(path)] != null) f.delete();
                    }
                    MediaScannerConnection.scanFile(context[0].getApplicationContext(), imagesPath.toArray(new String[0]), null, null);
                }

                // Adds up only the filled slots. A path whose file no longer exists adds 0,
                // because File.length returns 0 for it.
                for (String r : outputs) {
                    if (r == null) continue;
                    compressedSize += new File(r).length();
                }
                return true;
            } else {
                // A path that is missing or is not a directory ends as compressionError through
                // onPostExecute.
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so compressionStarted comes before
            // any progress callback.
            FolderCompressorService service = reference.get(); //Obtener el servicio
            if (service != null) {
                if (service.mCompressorListener != null) {
                    service.mCompressorListener.compressionStarted();
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            FolderCompressorService service = reference.get(); //Obtener el servicio
            if (service != null) {
                if (service.mCompressorListener != null) {
                    if (success) {
                        service.mCompressorListener.compressionFinished(compressedSize);
                    } else {
                        service.mCompressorListener.compressionError();
                    }
                }
                // Stops the service after a success and after an error alike.
                service.stopCompression();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            FolderCompressorService service = reference.get(); //Obtener el servicio
            if (service != null) {
                if (service.mCompressorListener != null) {
                    // values[0] is the rounded percent published in the loop, from 0 to 100.
                    service.mCompressorListener.compressionProgress(values[0]);
                }
            }
        }

        @Override
        protected void onCancelled(Boolean aBoolean) {
            FolderCompressorService service = reference.get(); //Obtener el servicio
            if (service != null) {
                if (service.mCompressorListener != null) {
                    service.mCompressorListener.compressionCancelled();
                }
                // A cancel also ends in a stop. If cancelCompression has already stopped the
                // service, this stop comes a second time.
                service.stopCompression();
            }
        }
    }
}
