/*
 * Lists the device's image folders in a two-column grid and starts folder compression for the one
 * the user taps. onCreate sizes the grid columns. It then loads the folders at once if storage
 * read and write permissions are granted, or requests them and loads after the grant arrives. The
 * loader task queries the media store off the main thread and hands one entry per bucket name to a
 * FolderAdapter, using the row height computed by setGridView. Tapping a folder asks whether to
 * delete the originals, and either answer opens CompressorActivity in a fresh task and closes this
 * screen.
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

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import mx.welmevel.photovideocompressor.R;
import mx.welmevel.photovideocompressor.adapters.FolderAdapter;
import mx.welmevel.photovideocompressor.fragments.ConfirmationDialogFragment;
import mx.welmevel.photovideocompressor.models.FolderModel;
import mx.welmevel.photovideocompressor.models.MediaModel;
import mx.welmevel.photovideocompressor.utils.Measurement;

public class FoldersActivity extends AppCompatActivity {

    /**
     * Tags the permission request so that onRequestPermissionsResult can recognise its answer.
     */
    private static final int REQUEST_PERMISSIONS_CODE = 50;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.gridViewImages)
    GridView foldersGridView;
    @BindView(R.id.textPermissionDenied)
    TextView permissionTextView;
    @BindView(R.id.adView)
    AdView adView;

    /**
     * Row height for the adapter. It is set by setGridView before any load begins, so
     * onPostExecute can read it.
     */
    private int mHeightColumnPixels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folders);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));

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
        // Both permissions must be held. After a grant, the result callback starts the same load.
        if (checkPermissions(permissions))
            new FolderLoaderAsyncTask(this).execute(this);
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
        // Checks the permissions again instead of reading grantResults. Any other request code, an
        // interrupted request (empty arrays) or a refusal hides the grid and shows the denied text.
        if (requestCode == REQUEST_PERMISSIONS_CODE && grantResults.length > 0 && checkPermissions(permissions))
            new FolderLoaderAsyncTask(this).execute(this);
        else {
            foldersGridView.setVisibility(View.GONE);
            permissionTextView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Methods
     */
    private void setGridView() {
        // Builds two columns: the width left after the padding and one horizontal gap is halved.
        // For a 1080 px screen with 32 px of padding and a 16 px gap, 1032 px remain, and each
        // column is about 516 px after the round trip through dp. The 4:3 row height is then about
        // 387 px.
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int gridPadding = foldersGridView.getPaddingStart() + foldersGridView.getPaddingEnd();

        float imageDimenDp = Measurement.ConvertPxToDp(screenWidth - gridPadding
                - foldersGridView.getHorizontalSpacing(), displayMetrics) / 2;

        int columnWidth = Measurement.ConvertDpToPx(imageDimenDp, displayMetrics);
        foldersGridView.setColumnWidth(columnWidth);

        mHeightColumnPixels = Math.round(columnWidth * 0.75f); // With aspect ratio of 4:3
        foldersGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item at the tapped position is a FolderModel because the loader fills the
                // adapter with folder models.
                checkForDeleteOption((FolderModel) foldersGridView.getAdapter().getItem(position));
            }
        });
    }

    /**
     * Returns false at the first permission not granted; an empty array yields true.
     */
    private boolean checkPermissions(String[] permissions) {
        boolean allPermissionsGranted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                allPermissionsGranted = false;
                break;
            }
        }

        return allPermissionsGranted;
    }

    private void requestPermission(String[] permissions) {
        ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS_CODE);
    }

    /**
     * Both buttons lead to compression: positive passes delete=true and negative passes
     * delete=false.
     */
    private void checkForDeleteOption(final FolderModel folder) {
        final ConfirmationDialogFragment dialogFragment = ConfirmationDialogFragment.newInstance(getString(R.string.aler_delete_file_message));
        dialogFragment.setPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFragment.dismiss();
                compressFolder(folder, true);
            }
        });
        dialogFragment.setNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFragment.dismiss();
                compressFolder(folder, false);
            }
        });
        dialogFragment.show(getSupportFragmentManager(), "DialogFragment");
    }

    private void compressFolder(FolderModel folder, boolean delete) {
        Intent compressionIntent = new Intent(FoldersActivity.this, CompressorActivity.class);
        compressionIntent.putExtra(CompressorActivity.COMPRESS_TYPE, CompressorActivity.FOLDER_COMPRESSOR);
        compressionIntent.putExtra(CompressorActivity.DATA, folder);
        compressionIntent.putExtra(CompressorActivity.DELETE, delete);
        // Clearing the task leaves CompressorActivity as the only screen, so Back cannot return
        // here; finish() ends this instance as well.
        compressionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(compressionIntent);
        finish();
    }


    /**
     * Async task to load all image folders
     */
    private static class FolderLoaderAsyncTask extends AsyncTask<Context, Void, ArrayList<FolderModel>> {

        /**
         * Held weakly so a running query does not keep a closed activity in memory. onPostExecute
         * checks that the activity is still alive.
         */
        private final WeakReference<FoldersActivity> reference;

        private FolderLoaderAsyncTask(FoldersActivity context) {
            reference = new WeakReference<>(context);
        }

        @Override
        protected ArrayList<FolderModel> doInBackground(Context... contexts) {
            ArrayList<FolderModel> folderModels = new ArrayList<>();
            Set<String> set = new HashSet<>();

            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_MODIFIED};
            Cursor cursor = contexts[0].getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String modelName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    File file = new File(path);
                    if (file.exists() && !set.contains(modelName)) {
                        set.add(modelName);
                        FolderModel folderModel = new FolderModel(modelName, file.getParent(), file.getParentFile().list().length,
                                new MediaModel(file.getName(), file.getAbsolutePath(), cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED))));

                        folderModels.add(folderModel);
                    }
                }
                cursor.close();
            }

            return folderModels;
        }

        @Override
        protected void onPostExecute(ArrayList<FolderModel> folderModels) {
            FoldersActivity activity = reference.get();
            // Skips building the adapter when the activity has been collected, is finishing or is
            // destroyed, because its grid would no longer be shown.
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                FolderAdapter folderAdapter = new FolderAdapter(activity, folderModels, activity.mHeightColumnPixels);
                activity.foldersGridView.setAdapter(folderAdapter);
            }
        }
    }
}
