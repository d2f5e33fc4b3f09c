/*
 * Replacement for the FFmpeg Android library's execute callbacks: see FFmpeg in this folder.
 */
package com.github.hiteshsondhi88.libffmpeg;

/**
 * Unlike the library's interface, this one extends no ResponseHandler base.
 */
public interface FFmpegExecuteResponseHandler {
    void onStart();

    /** One line that ffmpeg wrote, e.g. a "frame= ... time=00:00:01.00 ..." progress line. */
    void onProgress(String message);

    /** ffmpeg exited with status 0; the message is all that it wrote. */
    void onSuccess(String message);

    /** ffmpeg could not start or exited with another status; the message is all that it wrote. */
    void onFailure(String message);

    void onFinish();
}
