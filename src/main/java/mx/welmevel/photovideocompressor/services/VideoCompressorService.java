/*
 * Runs one video compression as an Android service and reports its course to a listener.
 * onStartCommand reads the video and the delete flag from the intent, gets the shared
 * VideoCompressor, and schedules startCompression. startCompression passes the video's path,
 * duration and resolution to VideoCompressor.compress. Its callback forwards start, progress,
 * success and failure to mCompressorListener when one is set. Success, failure, cancel and an
 * unsupported FFmpeg each end in stopCompression, which also stops the service. Bound clients
 * reach the service through LocalBinder.
 */
package mx.welmevel.photovideocompressor.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;

import mx.welmevel.photovideocompressor.R;
import mx.welmevel.photovideocompressor.interfaces.CompressorBinder;
import mx.welmevel.photovideocompressor.models.VideoModel;
import mx.welmevel.photovideocompressor.utils.FolderUtil;
import mx.welmevel.photovideocompressor.utils.VideoCompressor;

/*
Extras del Intent:
1. video (VideoModel): video a comprimir
2. delete (boolean): indica si se eliminara el video original
 */
public class VideoCompressorService extends CompressorService {
    private final static String TAG = "VideoCompressorService";
    public static final String VIDEO = "video";
    public static final String DELETE_VIDEO = "delete";
    /**
     * Holds the process-wide VideoCompressor; it stays null only while getInstance has never
     * succeeded.
     */
    private VideoCompressor mTask;
    private final Handler mHandler = new Handler();
    /**
     * Set on every start command and read later by the compression callback, so a second start
     * command replaces the video and delete flag used by the callback.
     */
    private VideoModel mVideo;
    private boolean mDeleteVideo;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here so that onBind hands clients this service's own LocalBinder.
        mBinder = new LocalBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The superclass does its start work first, and its return value is passed back unchanged.
        int result = super.onStartCommand(intent, flags, startId);
        if(intent != null) {
            // startCompression dereferences mVideo, so an intent that reaches it must carry the
            // VIDEO extra.
            mVideo = intent.getParcelableExtra(VIDEO);
            // When the extra is missing this defaults to false, so the original video is kept.
            mDeleteVideo = intent.getBooleanExtra(DELETE_VIDEO, false);
            try {
                // If FFmpeg is not supported, mTask is not assigned, the listener gets an error,
                // the service stops, and startCompression does nothing while mTask is null.
                mTask = VideoCompressor.getInstance(this);
            } catch (FFmpegNotSupportedException e) {
                Log.w(TAG, e.getMessage());
                if(mCompressorListener != null) {
                    mCompressorListener.compressionError();
                }
                stopCompression();
            }
            // The Handler binds to the looper of the main thread, where the service was made, so
            // startCompression runs there 1000 ms after this call.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startCompression();
                }
            }, 1000);
        }else {
            // With no intent there is no video to compress, so the service ends at once.
            stopSelf();
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "Servicio detenido");
    }

    @Override
    protected void startCompression() {
        if(mTask == null) {
            return ;
        }

        // The output goes to the app's videos folder. The resolution string becomes FFmpeg's size,
        // and the duration turns elapsed time into percentages. Passing true lets FFmpeg run
        // several commands and execute on an executor.
        mTask.compress(mVideo.getPath(), FolderUtil.getAppVideosFolder(), mVideo.getDuration(), mVideo.getResolution(), true, new VideoCompressor.CompressorCallback() {
            @Override
            public void onStartCompression() {
                if(mCompressorListener != null) {
                    mCompressorListener.compressionStarted();
                }
            }

            @Override
            public void onSuccessCompression(String path) {
                // The original is removed only after a successful compression; a failure keeps it.
                // Scanning its path afterwards lets the media store drop the missing file.
                if(mDeleteVideo) {
                    new File(mVideo.getPath()).delete();
                    MediaScannerConnection.scanFile(getApplicationContext(), new String[]{mVideo.getPath()}, null, null);
                }

                if(mCompressorListener != null) {
                    // The reported size is the output file's length in bytes; File.length gives 0
                    // if no file exists at that path.
                    mCompressorListener.compressionFinished(new File(path).length());
                }
                stopCompression();
            }

            @Override
            public void onFailureCompression() {
                if(mCompressorListener != null) {
                    mCompressorListener.compressionError();
                }

                stopCompression();
            }

            @Override
            public void onProgressCompression(int progress) {
                if(mCompressorListener != null) {
                    // Progress arrives as a rounded percentage of the duration, and any value of
                    // 98 or more is reported as 100.
                    mCompressorListener.compressionProgress(progress);
                }
            }
        });
    }

    @Override
    public void cancelCompression() {
        // A cancel before the delayed start drops that start.
        mHandler.removeCallbacksAndMessages(null);
        if(mTask != null) {
            mTask.cancelCompress();
        }

        if(mCompressorListener != null) {
            mCompressorListener.compressionCancelled();
        }
        stopCompression();
    }

    @Override
    protected void stopCompression() {
        super.stopCompression();
        // stopSelf follows the superclass cleanup, so every path that ends a compression also ends
        // the service.
        stopSelf();
    }

    @Override
    protected Notification generateNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. On older versions NotificationCompat
        // ignores the channel ID and uses the priority set below.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String title = getString(R.string.compressor_group_name);
            manager.createNotificationChannel(new NotificationChannel(COMPRESSOR_CHANNEL_ID, title, NotificationManager.IMPORTANCE_LOW));
        }

        return new NotificationCompat.Builder(this, COMPRESSOR_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_app_notification)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setContentTitle(getString(R.string.compressor_video_title))
                .setPriority(NotificationCompat.PRIORITY_HIGH).build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    protected int generateIdNotification() {
        // Every call returns the same ID, 30, so this service always updates one notification.
        return 30;
    }

    /**
     * Hands bound clients this service object directly, which only works for clients in the same
     * process.
     */
    public class LocalBinder extends Binder implements CompressorBinder {
        @Override
        public CompressorService getService() {
            return VideoCompressorService.this;
        }
    }
}
