/*
 * Replacement for the FFmpeg Android library's load callbacks: see FFmpeg in this folder.
 */
package com.github.hiteshsondhi88.libffmpeg;

/**
 * Extends no ResponseHandler, unlike the library's.
 */
public interface FFmpegLoadBinaryResponseHandler {
    void onStart();

    void onSuccess();

    void onFailure();

    void onFinish();
}
