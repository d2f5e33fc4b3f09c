/*
 * Drives CompressorActivity through its cancel paths against real JPEG files. The paths are:
 * cancelling after one of two images, cancelling during the last image, cancelling before the
 * delayed start, cancelling through the back dialog, and an unknown compress type. Each case ends
 * by checking that the app returns to HomeActivity, that the output folder is empty, and that
 * every source file still exists although DELETE was true. The shared list mImages names the
 * sources for the intent and for that final check.
 */
package mx.welmevel.photovideocompressor;

import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;

import mx.welmevel.photovideocompressor.activities.CompressorActivity;
import mx.welmevel.photovideocompressor.activities.HomeActivity;
import mx.welmevel.photovideocompressor.fragments.ConfirmationDialogFragment;
import mx.welmevel.photovideocompressor.models.FolderModel;
import mx.welmevel.photovideocompressor.models.MediaModel;
import mx.welmevel.photovideocompressor.utils.FolderUtil;

import static mx.welmevel.photovideocompressor.AndroidPart.answer;
import static mx.welmevel.photovideocompressor.AndroidPart.compressor;
import static mx.welmevel.photovideocompressor.AndroidPart.idle;
import static mx.welmevel.photovideocompressor.AndroidPart.jpeg;
import static mx.welmevel.photovideocompressor.AndroidPart.open;
import static mx.welmevel.photovideocompressor.AndroidPart.runUntil;
import static mx.welmevel.photovideocompressor.AndroidPart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CancelTest {

    /**
     * JUnit builds a new instance per test, so the list starts empty in each.
     */
    private final ArrayList<MediaModel> mImages = new ArrayList<>();

    @Test
    public void cancelRemovesTheOutputsSoFarKeepsTheOriginalsAndGoesHome() throws Exception {
        CompressorActivity compressor = halfwayThroughTwoImages();

        compressor.findViewById(R.id.btnCancel).performClick();
        // Both are checked straight after the click, with no idling.
        assertEquals(compressor.getString(R.string.canceling_compression), text(compressor, R.id.tvAnnotation));
        assertFalse(compressor.findViewById(R.id.btnCancel).isEnabled());

        goesHomeWithNothingWritten(compressor, FolderUtil.getAppImagesFolder());
    }

    @Test
    public void cancelDuringTheLastImageKeepsTheOriginalsOfChosenImagesAndOfAFolder() throws Exception {
        CompressorActivity compressor = halfwayThroughTwoImages();
        // Index 1 is the last of the two chosen images.
        cancelDuringTheLastImage(compressor, new File(mImages.get(1).getPath()));
        goesHomeWithNothingWritten(compressor, FolderUtil.getAppImagesFolder());

        // The folder case uses two new files in their own directory, with delete on as well.
        File folder = jpeg("DCIM/Trip/a.jpg", 400, 300).getParentFile();
        jpeg("DCIM/Trip/b.jpg", 400, 300);
        final CompressorActivity folderCompressor = compressor(new Intent()
                .putExtra(CompressorActivity.COMPRESS_TYPE, CompressorActivity.FOLDER_COMPRESSOR)
                .putExtra(CompressorActivity.DATA, new FolderModel("Trip", folder.getPath(), 2, null))
                .putExtra(CompressorActivity.DELETE, true));
        // Two files, so 50 means the first one is done.
        runUntil(() -> ((ProgressBar) folderCompressor.findViewById(R.id.progressPercentage)).getProgress() == 50);
        // The folder is unchanged since the service listed it, so the order is the same.
        File[] images = folder.listFiles();
        mImages.clear();
        for (File image : images) {
            // Replaces the chosen images with the folder's files, so the final check covers them.
            mImages.add(new MediaModel(image.getName(), image.getPath(), 1));
        }
        cancelDuringTheLastImage(folderCompressor, images[1]);
        // A folder's outputs go to the copy folder that FolderUtil names for it, not to the app
        // images folder.
        goesHomeWithNothingWritten(folderCompressor, FolderUtil.getImagesFolderCopy(folder));
    }

    @Test
    public void cancelBeforeTheDelayedStartDropsIt() throws Exception {
        File image = jpeg("DCIM/Camera/first.jpg", 400, 300);
        mImages.add(new MediaModel("first.jpg", image.getPath(), 1));
        CompressorActivity compressor = compressor(imagesIntent());

        // Clicked right after opening, with no idling, so the start posted for later has not run
        // yet.
        compressor.findViewById(R.id.btnCancel).performClick();
        // Past the delayed start, and the time that compressing the image would take.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(1500);

        // If the dropped start had run anyway, the output folder would not be empty.
        goesHomeWithNothingWritten(compressor, FolderUtil.getAppImagesFolder());
    }

    @Test
    public void backAsksFirstNoGoesOnAndYesCancels() throws Exception {
        CompressorActivity compressor = halfwayThroughTwoImages();

        compressor.onBackPressed();
        // Back alone only shows the question; nothing is cancelled until it is answered.
        idle();
        ConfirmationDialogFragment dialog = (ConfirmationDialogFragment) compressor.getSupportFragmentManager().findFragmentByTag("DialogFragment");
        assertEquals(compressor.getString(R.string.alert_question_cancel), ((TextView) dialog.getView().findViewById(R.id.tvAnnotation)).getText().toString());
        answer(compressor, R.id.btnNo);
        assertNull(compressor.getSupportFragmentManager().findFragmentByTag("DialogFragment"));
        assertEquals(compressor.getString(R.string.compressing), text(compressor, R.id.tvAnnotation));
        // No start request means the screen stayed and compression went on.
        assertNull(shadowOf(compressor).peekNextStartedActivity());

        compressor.onBackPressed();
        answer(compressor, R.id.btnYes);
        goesHomeWithNothingWritten(compressor, FolderUtil.getAppImagesFolder());
    }

    @Test
    public void anUnknownTypeShowsTheErrorAndGoesHome() {
        // Only COMPRESS_TYPE is set; the intent carries no data or delete flag.
        CompressorActivity compressor = Robolectric.buildActivity(CompressorActivity.class,
                new Intent().putExtra(CompressorActivity.COMPRESS_TYPE, 9)).setup().get();

        assertEquals(compressor.getString(R.string.error_type), ShadowToast.getTextOfLatestToast());
        assertTrue(compressor.isFinishing());
        open(compressor, HomeActivity.class);
    }

    /**
     * Two images chosen with delete on; returns once the first one is written.
     */
    private CompressorActivity halfwayThroughTwoImages() throws Exception {
        for (String name : new String[]{"first.jpg", "second.jpg"}) {
            // Both files go to DCIM/Camera under external storage and are added in this order.
            File image = jpeg("DCIM/Camera/" + name, 400, 300);
            mImages.add(new MediaModel(name, image.getPath(), 1));
        }
        final CompressorActivity compressor = compressor(imagesIntent());
        runUntil(() -> ((ProgressBar) compressor.findViewById(R.id.progressPercentage)).getProgress() == 50);
        // Confirms the first output is really on disk, so the later empty check proves that cancel
        // removed it.
        assertEquals(1, ImageCompressionTest.appImages().length);
        return compressor;
    }

    private Intent imagesIntent() {
        return new Intent()
                .putExtra(CompressorActivity.COMPRESS_TYPE, CompressorActivity.IMAGE_COMPRESSOR)
                .putParcelableArrayListExtra(CompressorActivity.DATA, mImages)
                .putExtra(CompressorActivity.DELETE, true);
    }

    /**
     * Cancels while the service compresses the last image. The image is swapped for a pipe that
     * holds its bytes, and opening the pipe waits until the service opens the image to read it.
     */
    private static void cancelDuringTheLastImage(CompressorActivity compressor, File last) throws Exception {
        // The bytes are kept twice: in memory to feed the pipe, and in a side file that replaces
        // the pipe afterwards.
        byte[] bytes = Files.readAllBytes(last.toPath());
        File kept = new File(last.getPath() + ".kept");
        Files.write(kept.toPath(), bytes);
        assertTrue(last.delete());
        // mkfifo must exist on the test machine; a nonzero exit fails here.
        assertEquals(0, new ProcessBuilder("mkfifo", last.getPath()).start().waitFor());
        // Inside this block the service is stuck reading the last image, so the cancel lands
        // during it.
        try (FileOutputStream pipe = new FileOutputStream(last)) {
            // Later reads of the image find the file again.
            Files.move(kept.toPath(), last.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // Cancel is clicked before any bytes are written, so the service cannot have finished
            // that image.
            compressor.findViewById(R.id.btnCancel).performClick();
            // Writing the bytes, then closing the pipe at the end of the block, lets the blocked
            // read finish.
            pipe.write(bytes);
        }
    }

    private void goesHomeWithNothingWritten(final CompressorActivity compressor, File outputs) throws Exception {
        // Waits for any start request; open then checks that it targets HomeActivity.
        runUntil(() -> shadowOf(compressor).peekNextStartedActivity() != null);
        open(compressor, HomeActivity.class);
        // Any output left behind, kept or partial, fails this count.
        assertEquals(0, outputs.listFiles().length);
        for (MediaModel image : mImages) {
            // The originals must remain even though every intent here set DELETE to true.
            assertTrue(new File(image.getPath()).exists());
        }
    }
}
