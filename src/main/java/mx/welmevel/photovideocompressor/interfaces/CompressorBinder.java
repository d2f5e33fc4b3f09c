/*
 * Gives a bound client the running compressor service through its binder.
 */
package mx.welmevel.photovideocompressor.interfaces;

import mx.welmevel.photovideocompressor.services.CompressorService;

public interface CompressorBinder {
    CompressorService getService();
}
