/*
 * Shows the device's videos in a four-column grid and hands a tapped video to CompressorActivity
 * for compression. onCreate sizes the grid columns, then either starts VideoLoaderAsyncTask at
 * once or asks for storage permissions, and onRequestPermissionsResult either starts the same task
 * or swaps the grid for a denial message. The task queries MediaStore off the main thread, sorts
 * the rows by modification date and installs a VideoAdapter built with the column width that
 * setGridView stored in mWidthColumnPixels, so setGridView must run before any load starts. A tap
 * opens a confirmation dialog whose answer decides whether the source file is deleted after
 * compression.
 */
package mx.welmevel.photovideocompressor.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import mx.welmevel.photovideocompressor.R;
import mx.welmevel.photovideocompressor.adapters.VideoAdapter;
import mx.welmevel.photovideocompressor.fragments.ConfirmationDialogFragment;
import mx.welmevel.photovideocompressor.models.VideoModel;
import mx.welmevel.photovideocompressor.utils.Measurement;

public class VideosActivity extends AppCompatActivity {

    @BindView(R.id.gridViewVideos)
    GridView videosGridView;
    @BindView(R.id.textPermissionDenied)
    TextView permissionTextView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.adView)
    AdView adView;
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult acts on a grant only
     * when it sees this value come back.
     */
    private static final int REQUEST_PERMISSIONS_CODE = 50;
    /**
     * Pixel width of one grid column, written by setGridView and read by the loader task to size
     * each VideoAdapter thumbnail.
     */
    private int mWidthColumnPixels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videos);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        }

        // Binding must follow setContentView so the bound views exist, and must precede any use of
        // toolbar, videosGridView or adView below.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        // The toolbar's navigation icon behaves the same as the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Runs before the loader can start, so mWidthColumnPixels is already set when
        // onPostExecute builds the adapter.
        setGridView();
        String[] permissions = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Both read and write storage must already be granted to load at once; otherwise loading
        // waits for onRequestPermissionsResult.
        if (checkPermissions(permissions)) {
            new VideoLoaderAsyncTask(VideosActivity.this).execute(this);
        } else {
            requestPermission(permissions);
        }
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This re-checks the live grant state instead of reading grantResults. A different request
        // code, an interrupted request (empty arrays) or any single denial hides the grid and
        // shows the denied text.
        if (requestCode == REQUEST_PERMISSIONS_CODE && grantResults.length > 0 && checkPermissions(permissions)) {
            new VideoLoaderAsyncTask(this).execute(this);
        } else {
            videosGridView.setVisibility(View.GONE);
            permissionTextView.setVisibility(View.VISIBLE);
        }
    }

    private void setGridView() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Columns are sized in dp and then converted back: padding plus one spacing is taken off
        // the screen width and the rest is split four ways. For example, if the width comes out as
        // 360 and padding plus spacing as 16, each column gets (360 - 16) / 4 = 86 before
        // conversion to pixels.
        float padding = Measurement.ConvertPxToDp(videosGridView.getPaddingStart() + videosGridView.getPaddingEnd() + videosGridView.getHorizontalSpacing(), metrics);
        float widthDp = Measurement.ConvertPxToDp(metrics.widthPixels, metrics);
        mWidthColumnPixels = Measurement.ConvertDpToPx((widthDp - padding) / 4, metrics);
        videosGridView.setColumnWidth(mWidthColumnPixels);
        videosGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the adapter's list, which onPostExecute installs once loading
                // finishes.
                checkForDeleteOption((VideoModel) videosGridView.getAdapter().getItem(i));
            }
        });
    }

    /**
     * Returns false at the first permission not granted; an empty array yields true.
     */
    private boolean checkPermissions(String[] permissions) {
        for (String permission : permissions) {
            int result = ContextCompat.checkSelfPermission(VideosActivity.this, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void requestPermission(String[] permissions) {
        ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS_CODE);
    }

    /**
     * Static and holding the activity only weakly, so a pending load does not keep a closed
     * activity in memory; the results are dropped if the activity is gone.
     */
    private static class VideoLoaderAsyncTask extends AsyncTask<Context, Void, ArrayList<VideoModel>> {
        private final WeakReference<VideosActivity> reference;

        public VideoLoaderAsyncTask(VideosActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        protected ArrayList<VideoModel> doInBackground(Context... contexts) {
            ArrayList<VideoModel> videos = new ArrayList<>();
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.VideoColumns.DISPLAY_NAME,
                    MediaStore.Video.VideoColumns.DATE_MODIFIED,
                    MediaStore.Video.VideoColumns.DURATION,
                    MediaStore.Video.VideoColumns.RESOLUTION
            };
            // No selection or sort order is given, so every external video row is read; a null
            // cursor leaves the list empty.
            Cursor cursor = contexts[0].getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Column indexes are looked up by name for each row; all five names are in the
                    // projection, so none resolves to a missing column.
                    VideoModel videoModel = new VideoModel(cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DISPLAY_NAME)),
                            cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)),
                            cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_MODIFIED)),
                            cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION)),
                            cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.RESOLUTION)));
                    videos.add(videoModel);
                }
                cursor.close();
            }
            // Newest first
            Collections.sort(videos, new Comparator<VideoModel>() {
                @Override
                public int compare(VideoModel videoModel1, VideoModel videoModel2) {
                    // The arguments are swapped to sort in descending order: dates 200 and 100 put
                    // the video dated 200 first.
                    return Long.compare(videoModel2.getDate(), videoModel1.getDate());
                }
            });

            return videos;
        }

        @Override
        protected void onPostExecute(ArrayList<VideoModel> videos) {
            VideosActivity activity = reference.get();
            // Skips the update if the activity was collected, is finishing or is destroyed, since
            // its views can no longer be used.
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                VideoAdapter adapter = new VideoAdapter(activity, videos, activity.mWidthColumnPixels);
                activity.videosGridView.setAdapter(adapter);
            }
        }
    }

    /**
     * Both buttons dismiss the dialog and then compress; positive asks for the source to be
     * deleted and negative keeps it. Closing the dialog any other way starts nothing.
     */
    private void checkForDeleteOption(final VideoModel video) {
        final ConfirmationDialogFragment dialogFragment = ConfirmationDialogFragment.newInstance(getString(R.string.aler_delete_file_message));
        dialogFragment.setPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogFragment.dismiss();
                compressVideo(video, true);
            }
        });
        dialogFragment.setNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogFragment.dismiss();
                compressVideo(video, false);
            }
        });
        dialogFragment.show(getSupportFragmentManager(), "DialogFragment");
    }

    private void compressVideo(VideoModel video, boolean deleteSource) {
        Intent intent = new Intent(VideosActivity.this, CompressorActivity.class);
        intent.putExtra(CompressorActivity.COMPRESS_TYPE, CompressorActivity.VIDEO_COMPRESSOR);
        intent.putExtra(CompressorActivity.DATA, video);
        intent.putExtra(CompressorActivity.DELETE, deleteSource);
        // The flags clear the task so CompressorActivity becomes its root, and finish() closes
        // this screen as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
