/*
 * Replacement for the FFmpeg Android library's exception for a device that ffmpeg can't run on.
 */
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
