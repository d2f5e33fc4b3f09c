/*
 * Shrinks an image to fit within 720x1280, keeping its aspect ratio. It turns the image upright
 * from its EXIF orientation and writes it as a JPEG at quality 90 into a given folder.
 * compressImage first reads only the bounds and computes the target size. It then decodes with a
 * power-of-two sample size from calculateInSampleSize and scales to the exact target. The output
 * is named COMPRESS_ plus the current epoch milliseconds.
 */
package mx.welmevel.photovideocompressor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCompressor {
    private static final String TAG = "ImageCompressor";
    private static final Bitmap.CompressFormat COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
    private static final int QUALITY = 90;
    private static final int MAX_WIDTH = 720;
    private static final int MAX_HEIGHT = 1280;

    /**
     * Returns the path of the written JPEG, or null if the image cannot be decoded or the output
     * file cannot be written.
     */
    public static String compressImage(String path, File folder) {
        Bitmap bmp;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // If the bounds decode fails, BitmapFactory leaves both sizes at -1. No branch below
        // applies, the sample size stays 1, the full decode returns null, and the method returns
        // null.
        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;
        float imgRatio = (float) actualWidth / actualHeight;
        if (actualHeight > MAX_HEIGHT || actualWidth > MAX_WIDTH) {
            // Wider than 9:16 caps the width: 3000x4000 has ratio 0.75, so height = 720/3000*4000
            // = 960 and width = 720. Narrower caps the height: 1000x3000 gives width =
            // 1280/3000*1000 = 426 after truncation.
            if (imgRatio < 9f / 16f) {
                actualWidth = (int) ((float) MAX_HEIGHT / actualHeight * actualWidth);
                actualHeight = MAX_HEIGHT;
            } else if (imgRatio > 9f / 16f) {
                actualHeight = (int) ((float) MAX_WIDTH / actualWidth * actualHeight);
                actualWidth = MAX_WIDTH;
            }else {
                actualHeight = MAX_HEIGHT;
                actualWidth = MAX_WIDTH;
            }
        }

        // The decode is subsampled by a power of two, then scaled to exactly the computed target.
        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);
        options.inJustDecodeBounds = false;
        bmp = BitmapFactory.decodeFile(path, options);
        if (bmp == null) return null;
        bmp = Bitmap.createScaledBitmap(bmp, actualWidth, actualHeight, true);

        try {
            ExifInterface exif = new ExifInterface(path);

            // Only the three rotations below turn the image. Any other value, including the
            // default ORIENTATION_UNDEFINED, leaves the matrix as identity.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
            // Rotation happens after scaling, so a 90 or 270 degree turn swaps the output's sides,
            // e.g. 720x960 becomes 960x720.
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }

        String fileName = getFileName(folder);
        FileOutputStream out;
        try {
            out = new FileOutputStream(fileName);
            bmp.compress(COMPRESS_FORMAT, QUALITY, out);
            out.close();
            // The path is returned only once the stream has closed without error.
            return fileName;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    private static String getFileName(File folder) {
        return folder.getPath() + "/COMPRESS_" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * Doubles the sample size while half of each source side, divided by it, still reaches the
     * target. Example: 3000x4000 to 720x960 gives halves 1500x2000. At 2, 750≥720 and 1000≥960, so
     * it goes to 4. At 4, 375 is below 720, so 4 is returned. The decode is 750x1000, then scaled
     * to 720x960.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
