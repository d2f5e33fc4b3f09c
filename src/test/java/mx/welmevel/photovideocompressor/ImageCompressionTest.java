/*
 * Tests image compression through the images screen and through ImageCompressor directly. The
 * compress helper fills the media store with one row per file, grants storage, selects images in
 * the grid, answers the delete question and waits on CompressorActivity. The tests then inspect
 * the files under the app's images folder, the originals and the result texts. A separate test
 * calls ImageCompressor.compressImage on its own to check how an image just over the size limit is
 * decoded.
 */
package mx.welmevel.photovideocompressor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import mx.welmevel.photovideocompressor.activities.CompressorActivity;
import mx.welmevel.photovideocompressor.activities.HomeActivity;
import mx.welmevel.photovideocompressor.activities.ImagesActivity;
import mx.welmevel.photovideocompressor.utils.FolderUtil;
import mx.welmevel.photovideocompressor.utils.ImageCompressor;

import static java.util.Arrays.asList;
import static mx.welmevel.photovideocompressor.AndroidPart.answer;
import static mx.welmevel.photovideocompressor.AndroidPart.compressor;
import static mx.welmevel.photovideocompressor.AndroidPart.answerPermissions;
import static mx.welmevel.photovideocompressor.AndroidPart.jpeg;
import static mx.welmevel.photovideocompressor.AndroidPart.kb;
import static mx.welmevel.photovideocompressor.AndroidPart.mediaStore;
import static mx.welmevel.photovideocompressor.AndroidPart.open;
import static mx.welmevel.photovideocompressor.AndroidPart.runUntil;
import static mx.welmevel.photovideocompressor.AndroidPart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImageCompressionTest {

    /**
     * Outputs land here; File.listFiles gives null when the folder does not exist.
     */
    static File[] appImages() {
        return new File(Environment.getExternalStorageDirectory(), "Light-10/Light-10 Images").listFiles();
    }

    @Test
    public void chosenImagesAreFittedIntoTheAppFolderAndTheOriginalsDeleted() throws Exception {
        File tall = jpeg("DCIM/Camera/tall.jpg", 1000, 2000);
        File wide = jpeg("DCIM/Camera/wide.jpg", 1600, 900);
        File notChosen = jpeg("DCIM/Camera/other.jpg", 100, 100);
        long inputBytes = tall.length() + wide.length();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btnImages).performClick();

        // With three files the helper selects the first two, so tall and wide are compressed and
        // other.jpg is left alone.
        CompressorActivity compressor = compress(open(home, ImagesActivity.class), R.id.btnYes, tall, wide, notChosen);

        Set<String> sizes = new HashSet<>();
        long outputBytes = 0;
        for (File output : appImages()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(output.getPath(), options);
            assertEquals("image/jpeg", options.outMimeType);
            sizes.add(options.outWidth + "x" + options.outHeight);
            outputBytes += output.length();
        }
        // Each output keeps its aspect ratio and is scaled by the smaller of 720 over width and
        // 1280 over height: 1000x2000 gives min(0.72, 0.64) = 0.64, so 640x1280; 1600x900 gives
        // min(0.45, 1.42) = 0.45, so 720x405.
        assertEquals(new HashSet<>(asList("640x1280", "720x405")), sizes);
        assertFalse(tall.exists() || wide.exists());
        assertTrue(notChosen.exists());
        assertEquals("100%", text(compressor, R.id.tvPercentage));
        assertEquals(compressor.getString(R.string.compression_completed), text(compressor, R.id.tvAnnotation));
        // inputBytes holds only tall and wide, the two chosen images.
        assertEquals(compressor.getString(R.string.total_size_saved, kb(inputBytes - outputBytes)), text(compressor, R.id.tvSizeSaved));
        assertEquals(compressor.getString(R.string.images_size_saved, kb(inputBytes), kb(outputBytes)), text(compressor, R.id.tvSizeSaved2));

        // Accept leads back to the home screen, as back does in the next test.
        compressor.findViewById(R.id.btnAccept).performClick();
        open(compressor, HomeActivity.class);
    }

    @Test
    public void oneImageKeptOnNoGetsTheSingularText() throws Exception {
        File image = jpeg("DCIM/Camera/one.jpg", 300, 200);

        // A single file is still selected, since the helper chooses max(1, 0) = 1 images;
        // answering no keeps the original beside its compressed copy.
        CompressorActivity compressor = compress(Robolectric.buildActivity(ImagesActivity.class).setup().get(), R.id.btnNo, image);

        assertTrue(image.exists());
        assertEquals(1, appImages().length);
        long outputBytes = appImages()[0].length();
        // One image gets the singular text, with the same input and output values as the plural
        // one.
        assertEquals(compressor.getString(R.string.image_size_saved, kb(image.length()), kb(outputBytes)), text(compressor, R.id.tvSizeSaved2));

        compressor.onBackPressed();
        open(compressor, HomeActivity.class);
    }

    @Test
    public void anImageJustAboveTheLimitIsNotDecodedAtHalfSize() throws Exception {
        // One-pixel black and white rows: a decode at half size averages them to grey.
        Bitmap rows = Bitmap.createBitmap(720, 1300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < rows.getHeight(); y++) {
            for (int x = 0; x < rows.getWidth(); x++) {
                rows.setPixel(x, y, y % 2 == 0 ? Color.BLACK : Color.WHITE);
            }
        }
        File image = new File(Environment.getExternalStorageDirectory(), "rows.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            rows.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The output goes to the app's images folder, the same one appImages lists.
        File folder = FolderUtil.getAppImagesFolder();

        // compressImage returns the path of the file it wrote.
        Bitmap output = BitmapFactory.decodeFile(ImageCompressor.compressImage(image.getPath(), folder));

        // 720 already sits at the width limit, so only the height drives the scale, 1280/1300,
        // about 0.985.
        assertEquals(1280, output.getHeight());
        int contrast = 0;
        // Sums the red difference between each pair of neighbouring rows at the middle column; a
        // faithful scale keeps most pairs near 255, while rows averaged to grey give close to 0,
        // so the mean over the 1279 pairs must pass 64.
        for (int y = 0; y + 1 < output.getHeight(); y++) {
            contrast += Math.abs(Color.red(output.getPixel(360, y)) - Color.red(output.getPixel(360, y + 1)));
        }
        assertTrue(contrast / (output.getHeight() - 1) > 64);
    }

    /**
     * The media store holds the given images; on the images screen the test chooses all but the
     * last one when there are several, answers the delete question and waits for the end.
     */
    static CompressorActivity compress(ImagesActivity images, int answer, File... files) throws Exception {
        // Each row holds path, file name and modification time in seconds, the unit DATE_MODIFIED
        // uses.
        Object[][] rows = new Object[files.length][];
        for (int i = 0; i < files.length; i++) {
            rows[i] = new Object[]{files[i].getPath(), files[i].getName(), files[i].lastModified() / 1000};
        }
        mediaStore(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_MODIFIED}, rows);
        answerPermissions(images, true);
        final GridView grid = images.findViewById(R.id.gridViewImages);
        runUntil(() -> grid.getChildCount() == files.length);
        // Selects every file but the last, or the only one: three files give positions 0 and 1,
        // one file gives position 0. Each click must tick that item's checkbox.
        for (int i = 0; i < Math.max(1, files.length - 1); i++) {
            grid.performItemClick(grid.getChildAt(i), i, i);
            assertTrue(((CheckBox) grid.getChildAt(i).findViewById(R.id.selectionCheckBox)).isChecked());
        }
        images.findViewById(R.id.btnCompress).performClick();
        // answer is the id of the button pressed on the delete question, btnYes or btnNo.
        answer(images, answer);
        final CompressorActivity compressor = compressor(images);
        runUntil(() -> compressor.findViewById(R.id.btnAccept).getVisibility() == View.VISIBLE);
        return compressor;
    }
}
