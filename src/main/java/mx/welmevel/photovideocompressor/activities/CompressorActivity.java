/*
 * Screen that runs one compression job and shows its progress and result. onCreate reads the
 * compression type and the delete flag from the launching intent, and measures the source files.
 * It then starts the matching image, folder or video service with that data. onStart binds to the
 * same service and onStop unbinds, so the activity registers itself as the service's listener each
 * time it becomes visible. The service reports back through the CompressorListener callbacks,
 * which move the progress bar, swap Cancel for Accept and show the bytes saved against the size
 * measured at launch.
 */
package mx.welmevel.photovideocompressor.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

import mx.welmevel.photovideocompressor.R;
import mx.welmevel.photovideocompressor.fragments.ConfirmationDialogFragment;
import mx.welmevel.photovideocompressor.interfaces.CompressorBinder;
import mx.welmevel.photovideocompressor.interfaces.CompressorListener;
import mx.welmevel.photovideocompressor.models.FolderModel;
import mx.welmevel.photovideocompressor.models.MediaModel;
import mx.welmevel.photovideocompressor.models.VideoModel;
import mx.welmevel.photovideocompressor.services.CompressorService;
import mx.welmevel.photovideocompressor.services.FolderCompressorService;
import mx.welmevel.photovideocompressor.services.ImageCompressorService;
import mx.welmevel.photovideocompressor.services.VideoCompressorService;
import mx.welmevel.photovideocompressor.utils.CustomOutlineProvider;

public class CompressorActivity extends AppCompatActivity implements CompressorListener {

    private static final String TAG = "CompressorActivity";
    /**
     * Intent extra keys read in onCreate. DATA holds an ArrayList of MediaModel for images, a
     * FolderModel for a folder or a VideoModel for a video, chosen by COMPRESS_TYPE.
     */
    public static final String DATA = "data";
    public static final String COMPRESS_TYPE = "compress_type";
    public static final String DELETE = "delete";

    /**
     * Values of the COMPRESS_TYPE extra. A missing extra reads as 0, which matches none of them
     * and sends the user home.
     */
    public static final int IMAGE_COMPRESSOR = 1;
    public static final int FOLDER_COMPRESSOR = 2;
    public static final int VIDEO_COMPRESSOR = 3;

    @BindView(R.id.tvAnnotation)
    TextView tvAnnotation;
    @BindView(R.id.tvPercentage)
    TextView tvPercentage;
    @BindView(R.id.progressPercentage)
    ProgressBar progressPercentage;
    @BindView(R.id.btnCancel)
    Button btnCancel;
    @BindView(R.id.btnAccept)
    Button btnAccept;
    @BindView(R.id.adView)
    AdView adView;

    @BindView(R.id.tvSizeSaved)
    TextView tvSizeSaved;
    @BindView(R.id.tvSizeSaved2)
    TextView tvSizeSaved2;


    /**
     * Set when the bound service connects. It is null before that, which is why cancelCompression
     * checks it.
     */
    private CompressorService mCompressorService;
    /**
     * True only after compressionFinished. It decides whether Back leaves directly or asks to
     * cancel first.
     */
    private boolean mCompressionFinished;

    private int mCompressType;
    /**
     * Total bytes of the source files, measured before the service starts, and the baseline for
     * the saved-size text.
     */
    private long mOriginalFileSize;
    /**
     * Chooses the plural or the singular wording for image results.
     */
    private boolean mMultipleImages;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compressor);

        ButterKnife.bind(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CustomOutlineProvider provider = new CustomOutlineProvider(getResources().getDimension(R.dimen.card_radius));
            findViewById(R.id.cardContainer).setOutlineProvider(provider);
        }

        // The type must be read before getOriginalFileSize, which switches on mCompressType.
        // Measuring here captures the sizes before the service starts working on the files.
        mCompressType = getIntent().getIntExtra(COMPRESS_TYPE, 0);
        mOriginalFileSize = getOriginalFileSize(getIntent());

        switch (mCompressType) {
            case IMAGE_COMPRESSOR:
                Intent compressorImageService = new Intent(this, ImageCompressorService.class);
                compressorImageService.putExtra(ImageCompressorService.IMAGES, getIntent().getParcelableArrayListExtra(DATA));
                compressorImageService.putExtra(ImageCompressorService.DELETE_IMAGES, getIntent().getBooleanExtra(DELETE, false));
                // Starting the service rather than only binding it keeps the job running when the
                // activity stops and unbinds.
                startService(compressorImageService);
                break;
            case FOLDER_COMPRESSOR:
                Intent compressorFolderService = new Intent(this, FolderCompressorService.class);
                compressorFolderService.putExtra(FolderCompressorService.FOLDER, (Parcelable) getIntent().getParcelableExtra(DATA));
                compressorFolderService.putExtra(FolderCompressorService.DELETE_IMAGES, getIntent().getBooleanExtra(DELETE, false));
                startService(compressorFolderService);
                break;
            case VIDEO_COMPRESSOR:
                Intent compressorVideoService = new Intent(this, VideoCompressorService.class);
                compressorVideoService.putExtra(VideoCompressorService.VIDEO, (Parcelable) getIntent().getParcelableExtra(DATA));
                compressorVideoService.putExtra(VideoCompressorService.DELETE_VIDEO, getIntent().getBooleanExtra(DELETE, false));
                startService(compressorVideoService);
                break;
            // Unknown type: no service is started, and the activity closes to the home screen.
            default:
                Toast.makeText(this, R.string.error_type, Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, HomeActivity.class));
                finish();
                break;
        }

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        adView.loadAd(adRequest);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebinding each time the screen becomes visible registers this activity as the listener
        // again.
        bindCompressionService();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unbindCompressionService();
    }

    @Override
    public void onBackPressed() {
        // Once compression has finished there is nothing to cancel. Otherwise Back asks for
        // confirmation and, if confirmed, cancels exactly as the Cancel button does.
        if (mCompressionFinished)
            goToHome();
        else
            questionForCancelling();
    }


    /**
     * ACTIONS
     */
    @OnClick(R.id.btnCancel)
    void cancelCompression() {
        // Does nothing until the service connects. Disabling the button blocks repeated requests;
        // the screen leaves only when the service calls compressionCancelled.
        if (mCompressorService != null) {
            tvAnnotation.setText(R.string.canceling_compression);
            btnCancel.setEnabled(false);
            mCompressorService.cancelCompression();
        }
    }

    @OnClick(R.id.btnAccept)
    void goToHome() {
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    /**
     * Methods
     */
    private void bindCompressionService() {
        // With flags of 0 the binding does not create the service, so it only connects to the
        // instance started in onCreate. An unknown type binds nothing.
        if (mCompressType == IMAGE_COMPRESSOR)
            bindService(new Intent(this, ImageCompressorService.class), mServiceConnection, 0);
        else if (mCompressType == FOLDER_COMPRESSOR)
            bindService(new Intent(this, FolderCompressorService.class), mServiceConnection, 0);
        else if (mCompressType == VIDEO_COMPRESSOR)
            bindService(new Intent(this, VideoCompressorService.class), mServiceConnection, 0);

    }

    private void unbindCompressionService() {
        unbindService(mServiceConnection);
    }

    private void questionForCancelling() {
        // The positive answer cancels through cancelCompression. The negative answer only closes
        // the dialog, and compression continues.
        final ConfirmationDialogFragment dialogFragment = ConfirmationDialogFragment.newInstance(getString(R.string.alert_question_cancel));
        dialogFragment.setPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFragment.dismiss();
                cancelCompression();
            }
        });
        dialogFragment.setNegativeButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogFragment.dismiss();
            }
        });
        dialogFragment.show(getSupportFragmentManager(), "DialogFragment");
    }

    /**
     * Sums the on-disk sizes of everything to be compressed. For images it adds every listed file,
     * so files of 1,200,000 and 800,000 bytes give 2,000,000; it also sets mMultipleImages. For a
     * folder it counts only regular files directly inside it and skips subfolders. For a video it
     * takes the single file. A file that does not exist counts as 0 bytes.
     */
    private long getOriginalFileSize(Intent intent) {
        long totalLength = 0;
        switch (mCompressType) {
            case IMAGE_COMPRESSOR:
                ArrayList<MediaModel> mediaModels = intent.getParcelableArrayListExtra(DATA);
                for (MediaModel mediaModel : mediaModels)
                    totalLength += new File(mediaModel.getPath()).length();

                mMultipleImages = mediaModels.size() > 1;
                break;
            case FOLDER_COMPRESSOR:
                FolderModel folderModel = intent.getParcelableExtra(DATA);
                File[] files = new File(folderModel.getPath()).listFiles();
                // A folder that no longer exists lists nothing; the service then reports the error.
                if (files == null) break;
                for (File file : files) {
                    if (file.isFile())
                        totalLength += file.length();
                }
                break;
            case VIDEO_COMPRESSOR:
                VideoModel videoModel = intent.getParcelableExtra(DATA);
                totalLength = new File(videoModel.getPath()).length();
                break;
        }

        return totalLength;
    }

    /**
     * Formats bytes in decimal units: below 1,000,000 as KB, below 1,000,000,000 as MB, otherwise
     * as GB, passing a fractional value to the string resource. For example, 2,500,000 bytes takes
     * the MB branch with 2.5. A negative value falls into the KB branch.
     */
    private String getSizeFromBytes(long bytes) {
        String sizeResult;
        if (bytes < 1e6) {
            sizeResult = getString(R.string.n_kb, bytes / 1e3);
        } else if (bytes < 1e9) {
            sizeResult = getString(R.string.n_mb, bytes / 1e6);
        } else {
            sizeResult = getString(R.string.n_gb, bytes / 1e9);
        }

        return sizeResult;
    }


    /**
     * Compression listener
     */
    @Override
    public void compressionStarted() {
        Log.i(TAG, "Compresion iniciada");
        tvAnnotation.setText(R.string.compressing);
    }

    @Override
    public void compressionProgress(int progress) {
        tvPercentage.setText(getString(R.string.percentage_value, progress));
        progressPercentage.setProgress(progress);
    }

    @Override
    public void compressionFinished(long finalSize) {
        Log.i(TAG, "Compresion terminada");
        // Marks completion so that Back goes straight home, and swaps Cancel for Accept.
        mCompressionFinished = true;
        btnCancel.setVisibility(View.INVISIBLE);
        btnAccept.setVisibility(View.VISIBLE);
        tvAnnotation.setText(R.string.compression_completed);
        tvSizeSaved.setVisibility(View.VISIBLE);
        tvSizeSaved2.setVisibility(View.VISIBLE);

        // Saved size is the launch measurement minus finalSize. For example, 5,000,000 original
        // and 2,000,000 final bytes give 3,000,000, which is formatted as MB with 3.0.
        tvSizeSaved.setText(getString(R.string.total_size_saved, getSizeFromBytes(mOriginalFileSize - finalSize)));
        String originalSizeText = getSizeFromBytes(mOriginalFileSize);
        String finalSizeText = getSizeFromBytes(finalSize);
        // The detail line picks its wording by type. Any type other than image or folder uses the
        // video wording.
        if (mCompressType == IMAGE_COMPRESSOR) {
            if (mMultipleImages)
                tvSizeSaved2.setText(getString(R.string.images_size_saved, originalSizeText, finalSizeText));
            else
                tvSizeSaved2.setText(getString(R.string.image_size_saved, originalSizeText, finalSizeText));
        } else if (mCompressType == FOLDER_COMPRESSOR) {
            tvSizeSaved2.setText(getString(R.string.folder_size_saved, originalSizeText, finalSizeText));
        } else {
            tvSizeSaved2.setText(getString(R.string.video_size_saved, originalSizeText, finalSizeText));
        }
    }

    @Override
    public void compressionError() {
        Log.i(TAG, "Compresion error");
        // Swaps Cancel for Accept so the user can leave. mCompressionFinished stays false, so Back
        // still goes through the cancel question.
        btnCancel.setVisibility(View.INVISIBLE);
        btnAccept.setVisibility(View.VISIBLE);
        tvAnnotation.setText(R.string.compression_error);
    }

    @Override
    public void compressionCancelled() {
        Log.i(TAG, "Compresion cancelada");
        // Cancelling ends on the home screen, which completes the request made in
        // cancelCompression.
        goToHome();
    }


    /**
     * Service connection, to manage bound to service
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Each compressor service's binder must implement CompressorBinder. Registering the
            // listener here is the only way the callbacks reach this activity.
            mCompressorService = ((CompressorBinder) iBinder).getService();
            mCompressorService.setCompressorListener(CompressorActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

}
