/*
 * Drives folder compression end to end under Robolectric: files are written to external storage,
 * the media store gets matching rows, and the test goes from the home screen through the folders
 * screen and the delete question to CompressorActivity. It then checks the output folder, which
 * files survived and the size texts. A second test starts CompressorActivity directly on a folder
 * that does not exist and expects the error state. A third checks that each list screen hides its
 * grid when storage permission is refused or the request is interrupted.
 */
package mx.welmevel.photovideocompressor;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileWriter;

import mx.welmevel.photovideocompressor.activities.CompressorActivity;
import mx.welmevel.photovideocompressor.activities.FoldersActivity;
import mx.welmevel.photovideocompressor.activities.HomeActivity;
import mx.welmevel.photovideocompressor.activities.ImagesActivity;
import mx.welmevel.photovideocompressor.activities.VideosActivity;
import mx.welmevel.photovideocompressor.models.FolderModel;

import static mx.welmevel.photovideocompressor.AndroidPart.answer;
import static mx.welmevel.photovideocompressor.AndroidPart.answerPermissions;
import static mx.welmevel.photovideocompressor.AndroidPart.compressor;
import static mx.welmevel.photovideocompressor.AndroidPart.grantStorage;
import static mx.welmevel.photovideocompressor.AndroidPart.jpeg;
import static mx.welmevel.photovideocompressor.AndroidPart.kb;
import static mx.welmevel.photovideocompressor.AndroidPart.mediaStore;
import static mx.welmevel.photovideocompressor.AndroidPart.open;
import static mx.welmevel.photovideocompressor.AndroidPart.runUntil;
import static mx.welmevel.photovideocompressor.AndroidPart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FolderCompressionTest {

    @Test
    public void folderImagesGoToTheCompressedSiblingAndTheOriginalsAreDeleted() throws Exception {
        File first = jpeg("DCIM/Trip/first.jpg", 1000, 2000);
        File second = jpeg("DCIM/Trip/second.jpg", 300, 200);
        // Both extra files are written straight into the folder and have no media store row, so
        // they show what happens to files that are not decodable JPEGs.
        File notes = new File(first.getParentFile(), "notes.txt");
        File broken = new File(first.getParentFile(), "broken.jpg");
        for (File file : new File[]{notes, broken}) {
            try (FileWriter writer = new FileWriter(file)) {
                writer.write("not an image");
            }
        }
        // All four files count as input, the two text files included: each holds the 12 bytes of
        // "not an image" and has no output, so those 24 bytes also land in the saved total
        // asserted below.
        long inputBytes = first.length() + second.length() + notes.length() + broken.length();
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_MODIFIED};
        mediaStore(columns, new Object[]{first.getPath(), "Trip", 1L}, new Object[]{second.getPath(), "Trip", 2L});
        grantStorage();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btnFolders).performClick();
        FoldersActivity folders = open(home, FoldersActivity.class);
        final GridView grid = folders.findViewById(R.id.gridViewImages);
        runUntil(() -> grid.getChildCount() == 1);
        assertEquals("Trip", text(folders, R.id.tvFolderName));
        // The count is 4, the files in the folder on disk, not the two media store rows.
        assertEquals(folders.getString(R.string.n_images, 4), text(folders, R.id.tvImagesCount));

        // Tapping the only folder and answering yes leads to the originals being deleted, as
        // asserted below.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        answer(folders, R.id.btnYes);
        final CompressorActivity compressor = compressor(folders);
        runUntil(() -> compressor.findViewById(R.id.btnAccept).getVisibility() == View.VISIBLE);

        File[] outputs = new File(Environment.getExternalStorageDirectory(), "DCIM/Trip COMPRESSED").listFiles();
        // Two outputs, one per decodable JPEG, in a sibling folder named after the folder plus "
        // COMPRESSED".
        assertEquals(2, outputs.length);
        long outputBytes = outputs[0].length() + outputs[1].length();
        assertFalse(first.exists() || second.exists());
        assertTrue(notes.exists());
        // An image file that can't be decoded has no output, and so is kept; its null path goes
        // to no media scan, where Android 10 and later would fail on it.
        assertTrue(broken.exists());
        assertFalse(ShadowMediaScannerConnection.getSavedPaths().contains(null));
        assertEquals(compressor.getString(R.string.compression_completed), text(compressor, R.id.tvAnnotation));
        assertEquals(compressor.getString(R.string.total_size_saved, kb(inputBytes - outputBytes)), text(compressor, R.id.tvSizeSaved));
        assertEquals(compressor.getString(R.string.folder_size_saved, kb(inputBytes), kb(outputBytes)), text(compressor, R.id.tvSizeSaved2));
    }

    @Test
    public void aFolderThatIsGoneEndsInTheErrorText() throws Exception {
        // The folder is never created, so there is nothing in it to compress.
        File gone = new File(Environment.getExternalStorageDirectory(), "DCIM/Gone");
        Intent intent = new Intent()
                .putExtra(CompressorActivity.COMPRESS_TYPE, CompressorActivity.FOLDER_COMPRESSOR)
                .putExtra(CompressorActivity.DATA, new FolderModel("Gone", gone.getPath(), 1, null));

        final CompressorActivity compressor = compressor(intent);
        runUntil(() -> compressor.findViewById(R.id.btnAccept).getVisibility() == View.VISIBLE);

        assertEquals(compressor.getString(R.string.compression_error), text(compressor, R.id.tvAnnotation));
        // In the error state the cancel button is hidden while accept becomes visible, which is
        // what the wait above keys on.
        assertEquals(View.INVISIBLE, compressor.findViewById(R.id.btnCancel).getVisibility());
    }

    @Test
    public void refusedOrInterruptedStoragePermissionHidesTheGridOnEveryListScreen() {
        refuse(ImagesActivity.class, R.id.gridViewImages);
        refuse(FoldersActivity.class, R.id.gridViewImages);
        refuse(VideosActivity.class, R.id.gridViewVideos);
    }

    /**
     * Builds a fresh screen for each of two answers, because the first answer already changes the
     * visibility being checked: once an explicit refusal, once an interrupted request. The request
     * code is read from the permission Robolectric recorded, so the screen must have asked for
     * storage during setup.
     */
    private static void refuse(Class<? extends Activity> screen, int grid) {
        for (boolean interrupted : new boolean[]{false, true}) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            if (interrupted) {
                // An interrupted request is answered with empty arrays.
                activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, new String[0], new int[0]);
            } else {
                answerPermissions(activity, false);
            }
            assertEquals(View.GONE, activity.findViewById(grid).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.textPermissionDenied).getVisibility());
        }
    }
}
