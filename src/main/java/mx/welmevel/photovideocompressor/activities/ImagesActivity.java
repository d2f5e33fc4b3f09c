/*
 * On create, the grid's column width is worked out first, then storage access is checked. If
 * access is granted, a background task reads image rows from the media store and installs an
 * adapter. If not, the answer to the request either starts the same task or swaps the grid for a
 * denial message. Selection lives in each MediaModel and is flipped by grid taps; the compress
 * path reads the adapter's items back to collect the selected ones. The loader holds the activity
 * only weakly and touches its views only while it is alive.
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import mx.welmevel.photovideocompressor.R;
import mx.welmevel.photovideocompressor.adapters.ImageAdapter;
import mx.welmevel.photovideocompressor.fragments.ConfirmationDialogFragment;
import mx.welmevel.photovideocompressor.models.MediaModel;
import mx.welmevel.photovideocompressor.utils.Measurement;

/**
 * Shows the device's images in a grid, newest first. Tapping one selects or unselects it; the
 * compress button asks whether to delete the originals, then hands the selected images to
 * CompressorActivity with IMAGE_COMPRESSOR.
 */
public class ImagesActivity extends AppCompatActivity {

    /**
     * Identifies the storage request so its answer can be matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSIONS_CODE = 50;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.gridViewImages)
    GridView imagesGridView;
    @BindView(R.id.textPermissionDenied)
    TextView permissionTextView;
    @BindView(R.id.btnCompress)
    Button btnCompress;
    @BindView(R.id.adView)
    AdView adView;

    /**
     * Pixel width of one column, set by setGridView before the loader starts; the loader passes it
     * to ImageAdapter.
     */
    private int mWidthColumnPixels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images);

        // Window.setStatusBarColor exists only from API 21, so older devices keep the theme's
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));

        // Fills the @BindView fields and wires btnCompress; everything below that touches a view
        // depends on it.
        ButterKnife.bind(this);

        // Set toolbar
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Set grid view
        setGridView();

        // Check permissions and load asynchronously content
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Loading starts at once only if both storage permissions are already granted; the
        // activity itself is passed as the Context the query runs through.
        if (checkPermissions(permissions))
            new ImageLoaderAsyncTask(this).execute(this);
        else
            requestPermission(permissions);

        // Ad banner
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Rechecks the real permission state instead of trusting the values in grantResults. An
        // empty result, a denial or a different request code all lead to the denial message.
        if (requestCode == REQUEST_PERMISSIONS_CODE && grantResults.length > 0 && checkPermissions(permissions))
            new ImageLoaderAsyncTask(this).execute(this);
        else {
            // Replaces the grid with the explanation; no new request is made from here.
            imagesGridView.setVisibility(View.GONE);
            permissionTextView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * ACTIONS
     */
    @OnClick(R.id.btnCompress)
    void checkForDeleteOption() {
        // Either answer starts the compression; the answer only decides the DELETE extra, true for
        // the positive button and false for the negative. Each listener dismisses the dialog
        // before compressImages finishes this activity.
        final ConfirmationDialogFragment dialogFragment = ConfirmationDialogFragment.newInstance(getString(R.string.aler_delete_file_message));
        dialogFragment.setPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFragment.dismiss();
                compressImages(true);
            }
        });
        dialogFragment.setNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFragment.dismiss();
                compressImages(false);
            }
        });
        // The tag "DialogFragment" is how callers, such as the tests, find the dialog again.
        dialogFragment.show(getSupportFragmentManager(), "DialogFragment");
    }


    /**
     * Methods
     */
    private void setGridView() {
        // Example: a 360 dp screen with 12 dp of padding and spacing gives (360 - 12) / 3 = 116 dp
        // per column, converted back to pixels for the grid and the adapter.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Three square columns: screen width less the padding and one spacing, divided by three.
        float padding = Measurement.ConvertPxToDp(imagesGridView.getPaddingStart() + imagesGridView.getPaddingEnd() + imagesGridView.getHorizontalSpacing(), metrics);
        float widthDp = Measurement.ConvertPxToDp(metrics.widthPixels, metrics);
        mWidthColumnPixels = Measurement.ConvertDpToPx((widthDp - padding) / 3, metrics);
        imagesGridView.setColumnWidth(mWidthColumnPixels);
        // Selection is stored on the MediaModel, not on the cell, so it survives scrolling and
        // view reuse. The adapter is then told about that one position so the cell can show the
        // new state.
        imagesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageAdapter adapter = (ImageAdapter) imagesGridView.getAdapter();
                MediaModel image = (MediaModel) adapter.getItem(position);
                image.setSelected(!image.isSelected());
                adapter.notifyItemChanged(position, view, parent);
            }
        });
    }

    /**
     * Returns false at the first permission not granted; an empty array returns true.
     */
    private boolean checkPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    private void requestPermission(String[] permissions) {
        ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS_CODE);
    }

    /**
     * Walks the adapter's items in grid order, so the selected images keep their newest-first
     * order. With nothing selected, an empty list is sent.
     */
    private void compressImages(boolean delete) {
        ArrayList<MediaModel> selectedImages = new ArrayList<>();
        for (MediaModel image : ((ImageAdapter) imagesGridView.getAdapter()).getItems()) {
            if (image.isSelected())
                selectedImages.add(image);
        }
        Intent compressionIntent = new Intent(ImagesActivity.this, CompressorActivity.class);
        compressionIntent.putExtra(CompressorActivity.COMPRESS_TYPE, CompressorActivity.IMAGE_COMPRESSOR);
        compressionIntent.putParcelableArrayListExtra(CompressorActivity.DATA, selectedImages);
        compressionIntent.putExtra(CompressorActivity.DELETE, delete);
        // A fresh task with the old stack cleared, as the other lists do.
        compressionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(compressionIntent);
        finish();
    }


    /**
     * Async task to load all images
     */
    private static class ImageLoaderAsyncTask extends AsyncTask<Context, Void, ArrayList<MediaModel>> {

        /**
         * Weak, so a load still running after the activity is closed does not keep it in memory.
         */
        private final WeakReference<ImagesActivity> reference;

        private ImageLoaderAsyncTask(ImagesActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        protected ArrayList<MediaModel> doInBackground(Context... contexts) {
            ArrayList<MediaModel> images = new ArrayList<>();
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_MODIFIED};
            // Newest first by modification time; there is no selection clause, so every image row
            // is read.
            Cursor cursor = contexts[0].getContentResolver().query(uri, projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Each row becomes name, path and date, in the order of the MediaModel
                    // constructor; selection starts false.
                    images.add(new MediaModel(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)),
                            cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)),
                            cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED))));
                }
                // Closed here because the rows have been copied into models and the cursor is not
                // used afterwards.
                cursor.close();
            }

            return images;
        }

        @Override
        protected void onPostExecute(ArrayList<MediaModel> images) {
            ImagesActivity activity = reference.get();
            // Back on the main thread; a closed or closing activity is skipped so no views are
            // touched after it ends.
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                activity.imagesGridView.setAdapter(new ImageAdapter(activity, images, activity.mWidthColumnPixels));
                // Compressing needs the adapter's list, so the button shows once it is there.
                activity.btnCompress.setVisibility(View.VISIBLE);
            }
        }
    }
}
