/*
 * Tests video compression with the machine's own ffmpeg and ffprobe, run through the run helper,
 * while Robolectric's metadata shadow answers for Android's retriever. One test goes from the home
 * screen through the videos grid; two others start CompressorActivity directly through the
 * compress helper with deletion on, once on a file that is not a video and once on a video with no
 * registered metadata. The last feeds ffmpeg output lines straight to the compressor callback to
 * check how progress is parsed.
 */
package mx.welmevel.photovideocompressor;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import mx.welmevel.photovideocompressor.activities.CompressorActivity;
import mx.welmevel.photovideocompressor.activities.HomeActivity;
import mx.welmevel.photovideocompressor.activities.VideosActivity;
import mx.welmevel.photovideocompressor.models.VideoModel;
import mx.welmevel.photovideocompressor.utils.VideoCompressor;

import static mx.welmevel.photovideocompressor.AndroidPart.answer;
import static mx.welmevel.photovideocompressor.AndroidPart.compressor;
import static mx.welmevel.photovideocompressor.AndroidPart.grantStorage;
import static mx.welmevel.photovideocompressor.AndroidPart.kb;
import static mx.welmevel.photovideocompressor.AndroidPart.mediaStore;
import static mx.welmevel.photovideocompressor.AndroidPart.open;
import static mx.welmevel.photovideocompressor.AndroidPart.runUntil;
import static mx.welmevel.photovideocompressor.AndroidPart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VideoCompressionTest {

    @Test
    public void theNewestVideoIsReencodedAtTheMediaStoreResolution() throws Exception {
        File video = video("DCIM/Camera/clip.mp4");
        // Writes a real 2-second 320x240 clip at 10 frames per second; its width and height match
        // the metadata registered by video().
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=2:size=320x240:rate=10", "-pix_fmt", "yuv420p", video.getPath());
        long inputBytes = video.length();
        String[] columns = {MediaStore.Video.Media.DATA, MediaStore.Video.VideoColumns.DISPLAY_NAME, MediaStore.Video.VideoColumns.DATE_MODIFIED,
                MediaStore.Video.VideoColumns.DURATION, MediaStore.Video.VideoColumns.RESOLUTION};
        // The first row is older and points at a path that does not exist; the second, the real
        // clip, is newer and claims 160x120, half the file's size.
        mediaStore(columns, new Object[]{"/gone/older.mp4", "older.mp4", 100L, 5000L, "640x480"},
                new Object[]{video.getPath(), "clip.mp4", 200L, 2000L, "160x120"});
        grantStorage();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btnVideos).performClick();
        VideosActivity videos = open(home, VideosActivity.class);
        final GridView grid = videos.findViewById(R.id.gridViewVideos);
        runUntil(() -> grid.getChildCount() == 2);

        // Position 0 is the newer clip although its row came second, since the clip is the file
        // deleted and re-encoded below, so the grid lists newest first.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        answer(videos, R.id.btnYes);
        final CompressorActivity compressor = compressor(videos);
        runUntil(() -> compressor.findViewById(R.id.btnAccept).getVisibility() == View.VISIBLE);

        File[] outputs = new File(Environment.getExternalStorageDirectory(), "Light-10/Light-10 Videos").listFiles();
        assertEquals(1, outputs.length);
        assertTrue(outputs[0].getName().matches("COMPRESSED_\\d+\\.mp4"));
        // ffprobe reports 160,120: the size comes from the media store RESOLUTION column, not from
        // the 320x240 file or its metadata.
        assertEquals("160,120", probe(outputs[0]));
        assertFalse(video.exists());
        // The progress bar must have moved above 0 during the run.
        assertTrue(((ProgressBar) compressor.findViewById(R.id.progressPercentage)).getProgress() > 0);
        long outputBytes = outputs[0].length();
        assertEquals(compressor.getString(R.string.compression_completed), text(compressor, R.id.tvAnnotation));
        assertEquals(compressor.getString(R.string.total_size_saved, kb(inputBytes - outputBytes)), text(compressor, R.id.tvSizeSaved));
        assertEquals(compressor.getString(R.string.video_size_saved, kb(inputBytes), kb(outputBytes)), text(compressor, R.id.tvSizeSaved2));
    }

    @Test
    public void aVideoThatFfmpegCantReadEndsInTheErrorText() throws Exception {
        File video = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/broken.mp4");
        video.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(video)) {
            writer.write("not a video");
        }
        // Android's media framework can't read it either.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(video.getPath()), new RuntimeException("setDataSource failed"));

        CompressorActivity compressor = compress(video);

        assertEquals(compressor.getString(R.string.compression_error), text(compressor, R.id.tvAnnotation));
        // The source is kept when compression fails, even though the helper sets DELETE.
        assertTrue(video.exists());
    }

    @Test
    public void aVideoWithoutRotationMetadataIsCompressedAnyway() throws Exception {
        // Unlike the first test, this file is not passed to video(), so the shadow holds no
        // rotation, width or height for it.
        File video = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/plain.mp4");
        video.getParentFile().mkdirs();
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=1:size=320x240:rate=10", "-pix_fmt", "yuv420p", video.getPath());

        CompressorActivity compressor = compress(video);

        assertEquals(compressor.getString(R.string.compression_completed), text(compressor, R.id.tvAnnotation));
    }

    /**
     * Compresses the video on CompressorActivity, deleting the source, and waits for the end.
     */
    private static CompressorActivity compress(File video) throws Exception {
        Intent intent = new Intent()
                .putExtra(CompressorActivity.COMPRESS_TYPE, CompressorActivity.VIDEO_COMPRESSOR)
                .putExtra(CompressorActivity.DATA, new VideoModel(video.getName(), video.getPath(), 1, 2000, "160x120"))
                .putExtra(CompressorActivity.DELETE, true);
        final CompressorActivity compressor = compressor(intent);
        runUntil(() -> compressor.findViewById(R.id.btnAccept).getVisibility() == View.VISIBLE);
        return compressor;
    }

    @Test
    public void progressIsReadFromTheTimeFieldWhereverItStands() {
        final List<Integer> progress = new ArrayList<>();
        // Only these four methods are implemented here; onProgress, called below, comes from
        // CompressorCallback itself.
        VideoCompressor.CompressorCallback callback = new VideoCompressor.CompressorCallback() {
            @Override
            public void onProgressCompression(int value) {
                progress.add(value);
            }

            @Override
            public void onStartCompression() {
            }

            @Override
            public void onSuccessCompression(String outputPath) {
            }

            @Override
            public void onFailureCompression() {
            }
        };

        // A typical ffmpeg status line, where time= follows frame, fps, q and size rather than
        // opening the line.
        callback.onProgress("frame=  120 fps= 60 q=28.0 size=     256kB time=00:00:03.90 bitrate= 537.7kbits/s speed=2.01x");
        // A header line that holds a timestamp after Duration: but no time= field.
        callback.onProgress("  Duration: 00:00:02.00, start: 0.000000, bitrate: 30 kb/s");

        // Only the status line yields a value; the header adds none.
        assertEquals(1, progress.size());
    }

    /**
     * A file for a video whose metadata the media framework reports, as Android's would.
     */
    private static File video(String path) {
        // Registers metadata under the path before the file exists; ffmpeg writes the file later,
        // and mkdirs makes sure its folder is there.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        // Values are strings, as MediaMetadataRetriever.extractMetadata returns them.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        return file;
    }

    private static String probe(File video) throws Exception {
        // With csv=p=0, ffprobe prints the first video stream's width and height as "w,h" on one
        // line.
        return run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=width,height", "-of", "csv=p=0", video.getPath());
    }


    private static String run(String... command) throws Exception {
        // Merging stderr into stdout lets one reader drain everything, and reading to the end
        // before waitFor keeps the process from blocking on a full pipe. The program must be on
        // PATH, otherwise start throws IOException.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder output = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined with no separator, so a one-line result such as 160,120 comes
                // back unchanged.
                output.append(line);
            }
        }
        // A non-zero exit fails the test, with the collected output as the message.
        assertEquals(output.toString(), 0, process.waitFor());
        return output.toString();
    }
}
