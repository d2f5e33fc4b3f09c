/*
 * Callbacks that a compressor service sends its client: start, percent, bytes written, cancel and
 * error.
 */
package mx.welmevel.photovideocompressor.interfaces;

public interface CompressorListener {
    void compressionStarted();
    void compressionFinished(long dataCompressed);
    void compressionProgress(int progress);
    void compressionCancelled();
    void compressionError();
}
