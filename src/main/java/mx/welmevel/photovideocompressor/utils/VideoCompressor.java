package mx.welmevel.photovideocompressor.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpegLoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.io.IOException;

/**
 * One instance per process. Only the context of the first successful call is used to build it.
 */
public class VideoCompressor {
    private final static String TAG = "VideoCompressor";
    private static VideoCompressor instance;
    private FFmpeg mFFmpeg;
    private FFmpegState mState;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * If loading throws, instance stays null and the next call tries again.
     */
    public static VideoCompressor getInstance(Context context) throws FFmpegNotSupportedException {
        if(instance == null) {
            instance = new VideoCompressor(context);
        }
        return instance;
    }

    private VideoCompressor(Context context) throws FFmpegNotSupportedException {
        mFFmpeg = FFmpeg.getInstance(context);
        // loadFFmpeg sets LOADING before it returns. The state stays LOADING until the load
        // handler reports SUCCESS or FAIL.
        loadFFmpeg();
    }

    public void compress(final String inputPath, final File folder, final long duration, final String size, final boolean runConcurrently, final CompressorCallback callback) {
        //Esperar a que ffmpeg se cargue
        // The load reports on the main thread, so this call does not block it: while loading, it
        // is tried again 100 ms later.
        if (mState == FFmpegState.LOADING) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    compress(inputPath, folder, duration, size, runConcurrently, callback);
                }
            }, 100);
            return ;
        }

        // FAIL means the binary could not be loaded. The callback gets a failure and nothing runs.
        if(mState == FFmpegState.FAIL) {
            callback.onFailureCompression();
            return ;
        }

        //Conseguir nombre de salida
        String outputPath = getFileName(folder);

        //Asignar la ruta al callback y duración en milisegundos
        callback.setVideoPath(outputPath);
        // Duration in milliseconds is the denominator for the progress percentage.
        callback.setDuration(duration);

        //Conseguir rotación original del video
        getRotation(inputPath);

        //Crear el comando
        String[] command = new String[]{"-y", "-i", inputPath, "-c:v", "libx264", "-preset", "medium", "-crf", "23", "-s", size, "-c:a", "copy", outputPath};

        // The command uses -y to overwrite output and re-encodes video with x264 at CRF 23, scaled
        // to size (e.g. "1280x720"). Audio is copied unchanged. If a command is already running,
        // the exception is logged and the callback gets a failure.
        try {
            //Ejecutar comando
            mFFmpeg.setCanRunMultipleCommands(runConcurrently);
            mFFmpeg.setExcuteOnExecutor(runConcurrently);
            mFFmpeg.execute(command, callback);
        } catch (FFmpegCommandAlreadyRunningException e) {
            Log.w(TAG, e.getMessage());
            callback.onFailureCompression();
        }
    }

    public void cancelCompress() {
        // Also drops a compress still waiting for the load.
        mHandler.removeCallbacksAndMessages(null);
        mFFmpeg.killRunningProcesses();
    }

    private void loadFFmpeg() throws FFmpegNotSupportedException {
        mState = FFmpegState.LOADING;
        mFFmpeg.loadBinary(new FFmpegLoadBinaryResponseHandler() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "Exito al cargar FFmpeg");
                mState = FFmpegState.SUCCESS;
            }

            @Override
            public void onFailure() {
                Log.w(TAG, "Error al cargar FFmpeg");
                mState = FFmpegState.FAIL;
            }

            @Override
            public void onStart() {
                Log.i(TAG, "Comienza a cargar FFmpeg");
                mState = FFmpegState.LOADING;
            }

            @Override
            public void onFinish() {
                Log.i(TAG, "FFmpeg cargado");
            }
        });
    }

    private String getFileName(File folder) {
        // The name is a millisecond timestamp, so outputs created in the same millisecond collide,
        // and -y overwrites.
        return folder.getPath() + "/COMPRESSED_" + System.currentTimeMillis() + ".mp4";
    }

    private int getRotation(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // setDataSource throws for a file that the media framework can't read, and
            // extractMetadata returns null for a missing key, which Integer.valueOf rejects with
            // NumberFormatException. Both are read as no rotation.
            retriever.setDataSource(path);
            int rotation = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            if(rotation > 0) {
                return rotation;
            }

            int width = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            if(width < height) {
                return 90;
            } else if(width == height) {
                return 500;
            }
            return 0;
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                Log.w(TAG, e.getMessage());
            }
        }
    }

    private enum FFmpegState {
        LOADING, FAIL, SUCCESS
    }

    public abstract static class CompressorCallback implements FFmpegExecuteResponseHandler {
        private long duration;
        private String videoPath;

        private void setVideoPath(String path) {
            videoPath = path;
        }

        private void setDuration(long milis) {
            duration = milis;
        }

        /**
         * Reads the time= value of an FFmpeg progress line, wherever it stands (the fields before
         * it are padded, e.g. "fps= 30"). Example: time=00:01:02.50 gives 60,000 + 2,000 + 500 =
         * 62,500 ms. A line without it, or of any other shape, returns -1.
         */
        private long getMilis(String rawTime) {
            try {
                String[] parts = rawTime.substring(rawTime.indexOf("time=")).split("\\s+");
                String[] time = parts[0].split("=");
                String[] hmsm = time[1].split(":");
                long hour = Long.parseLong(hmsm[0]);
                long min = Long.parseLong(hmsm[1]);
                String[] seconds = hmsm[2].split("\\.");
                long sec = Long.parseLong(seconds[0]);
                long cen = Long.parseLong(seconds[1]);

                return hour * 3600000L + min * 60000L
                        + sec * 1000L + cen * 10L;
            } catch (IndexOutOfBoundsException | NumberFormatException e) {
                return -1;
            }
        }

        @Override
        public void onSuccess(String s) {
            // Reports the output path chosen in compress, not FFmpeg's message.
            onSuccessCompression(videoPath);
        }

        @Override
        public void onProgress(String s) {
            Log.i(TAG, s);
            long millis = getMilis(s);
            if(millis >= 0) {
                Log.i(TAG, millis + "");
                // Example: 62,500 of 125,000 ms gives 50. Anything at 98 or above is reported as
                // 100.
                int progress = Math.round(((float) millis * 100) / duration);
                if(progress >= 98) {
                    progress = 100;
                }
                onProgressCompression(progress);
            }
        }

        @Override
        public void onFailure(String s) {
            Log.w(TAG, s);
            onFailureCompression();
        }

        @Override
        public void onStart() {
            onStartCompression();
        }

        /**
         * Completion is reported only through onSuccess or onFailure.
         */
        @Override
        public void onFinish() {
        }

        public abstract void onStartCompression();
        public abstract void onSuccessCompression(String outputPath);
        public abstract void onFailureCompression();
        public abstract void onProgressCompression(int progress);
    }
}
