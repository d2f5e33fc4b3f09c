package mx.welmevel.photovideocompressor;

import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import mx.welmevel.photovideocompressor.activities.CompressorActivity;
import mx.welmevel.photovideocompressor.activities.HomeActivity;
import mx.welmevel.photovideocompressor.fragments.ConfirmationDialogFragment;
import mx.welmevel.photovideocompressor.models.MediaModel;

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

    private final ArrayList<MediaModel> mImages = new ArrayList<>();

    @Test
    public void cancelRemovesTheOutputsSoFarKeepsTheOriginalsAndGoesHome() throws Exception {
        CompressorActivity compressor = halfwayThroughTwoImages();

        compressor.findViewById(R.id.btnCancel).performClick();
        assertEquals(compressor.getString(R.string.canceling_compression), text(compressor, R.id.tvAnnotation));
        assertFalse(compressor.findViewById(R.id.btnCancel).isEnabled());

        goesHomeWithNothingWritten(compressor);
    }

    @Test
    public void backAsksFirstNoGoesOnAndYesCancels() throws Exception {
        CompressorActivity compressor = halfwayThroughTwoImages();

        compressor.onBackPressed();
        idle();
        ConfirmationDialogFragment dialog = (ConfirmationDialogFragment) compressor.getSupportFragmentManager().findFragmentByTag("DialogFragment");
        assertEquals(compressor.getString(R.string.alert_question_cancel), ((TextView) dialog.getView().findViewById(R.id.tvAnnotation)).getText().toString());
        answer(compressor, R.id.btnNo);
        assertNull(compressor.getSupportFragmentManager().findFragmentByTag("DialogFragment"));
        assertEquals(compressor.getString(R.string.compressing), text(compressor, R.id.tvAnnotation));
        assertNull(shadowOf(compressor).peekNextStartedActivity());

        compressor.onBackPressed();
        answer(compressor, R.id.btnYes);
        goesHomeWithNothingWritten(compressor);
    }

    @Test
    public void anUnknownTypeShowsTheErrorAndGoesHome() {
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
            File image = jpeg("DCIM/Camera/" + name, 400, 300);
            mImages.add(new MediaModel(name, image.getPath(), 1));
        }
        final CompressorActivity compressor = compressor(new Intent()
                .putExtra(CompressorActivity.COMPRESS_TYPE, CompressorActivity.IMAGE_COMPRESSOR)
                .putParcelableArrayListExtra(CompressorActivity.DATA, mImages)
                .putExtra(CompressorActivity.DELETE, true));
        runUntil(() -> ((ProgressBar) compressor.findViewById(R.id.progressPercentage)).getProgress() == 50);
        assertEquals(1, ImageCompressionTest.appImages().length);
        return compressor;
    }

    private void goesHomeWithNothingWritten(final CompressorActivity compressor) throws Exception {
        runUntil(() -> shadowOf(compressor).peekNextStartedActivity() != null);
        open(compressor, HomeActivity.class);
        assertEquals(0, ImageCompressionTest.appImages().length);
        for (MediaModel image : mImages) {
            assertTrue(new File(image.getPath()).exists());
        }
    }
}
