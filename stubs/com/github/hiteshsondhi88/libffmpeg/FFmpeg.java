/*
 * Replacement for the FFmpeg Android library (com.github.hiteshsondhi88.libffmpeg.FFmpeg). The
 * served library lacks two of the members that VideoCompressor calls and its Android binaries can't
 * run here, so this runs the machine's own ffmpeg program (found on PATH) with the given arguments,
 * off the main thread. Callbacks come on the main thread: onStart first, each line ffmpeg writes to
 * onProgress, then onSuccess or onFailure by its exit status, and onFinish last.
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FFmpeg {
    private static FFmpeg instance;
    private File mBinary;
    private boolean mCanRunMultipleCommands;
    private boolean mExecuteOnExecutor;
    private final List<Process> mProcesses = new ArrayList<>();

    /**
     * The context is ignored in this stub, whereas the library keeps it to find and load its own
     * bundled binary.
     */
    public static FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Looks for the ffmpeg program on PATH; reports failure when there is none.
     */
    public void loadBinary(FFmpegLoadBinaryResponseHandler handler) {
        handler.onStart();
        mBinary = null;
        String path = System.getenv("PATH");
        for (String dir : (path == null ? "" : path).split(File.pathSeparator)) {
            File candidate = new File(dir, "ffmpeg");
            if (!dir.isEmpty() && candidate.canExecute()) {
                mBinary = candidate;
                break;
            }
        }
        if (mBinary != null) {
            handler.onSuccess();
        } else {
            handler.onFailure();
        }
        handler.onFinish();
    }

    public void setCanRunMultipleCommands(boolean canRunMultipleCommands) {
        mCanRunMultipleCommands = canRunMultipleCommands;
    }

    /**
     * True runs each command on the shared thread pool, false one after another.
     */
    public void setExcuteOnExecutor(boolean executeOnExecutor) {
        mExecuteOnExecutor = executeOnExecutor;
    }

    public void execute(String[] cmd, final FFmpegExecuteResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        synchronized (mProcesses) {
            if (!mCanRunMultipleCommands && !mProcesses.isEmpty()) {
                throw new FFmpegCommandAlreadyRunningException("An ffmpeg command is running already");
            }
        }
        final List<String> command = new ArrayList<>();
        command.add(mBinary.getPath());
        for (String arg : cmd) {
            command.add(arg);
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        handler.onStart();
        (mExecuteOnExecutor ? AsyncTask.THREAD_POOL_EXECUTOR : AsyncTask.SERIAL_EXECUTOR).execute(new Runnable() {
            @Override
            public void run() {
                final StringBuilder output = new StringBuilder();
                Process process = null;
                boolean success = false;
                try {
                    process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    synchronized (mProcesses) {
                        mProcesses.add(process);
                    }
                    process.getOutputStream().close();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        final String message = line;
                        output.append(line).append('\n');
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onProgress(message);
                            }
                        });
                    }
                    success = process.waitFor() == 0;
                } catch (IOException | InterruptedException e) {
                    output.append(e.getMessage());
                }
                boolean killed;
                synchronized (mProcesses) {
                    // A command ended by killRunningProcesses is no longer in the list.
                    killed = process != null && !mProcesses.remove(process);
                }
                final boolean succeeded = success;
                final boolean reportResult = !killed;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (reportResult && succeeded) {
                            handler.onSuccess(output.toString());
                        } else if (reportResult) {
                            handler.onFailure(output.toString());
                        }
                        handler.onFinish();
                    }
                });
            }
        });
    }

    /**
     * Ends every running command; they report neither success nor failure.
     */
    public void killRunningProcesses() {
        synchronized (mProcesses) {
            for (Process process : mProcesses) {
                process.destroy();
            }
            mProcesses.clear();
        }
    }
}
