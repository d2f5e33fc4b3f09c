/*
 * Static helpers that the Robolectric tests call in a fixed rhythm. They set up storage permission
 * and media-store rows, create source files, drive the app to the next screen and idle the paused
 * main looper so posted work runs. The open and compressor helpers consume the activity or service
 * start recorded by the previous step, so each must follow the action that caused it. idle and
 * runUntil advance the looper clock in 100 ms steps, and runUntil also sleeps for real so
 * background threads can progress.
 */
package mx.welmevel.photovideocompressor;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import mx.welmevel.photovideocompressor.activities.CompressorActivity;
import mx.welmevel.photovideocompressor.fragments.ConfirmationDialogFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the part of Android that Robolectric leaves to a test: permissions, media-store rows,
 * starting the activity or service that the app asked for and binding to it, and running the main
 * looper while the app's background work goes on.
 */
final class AndroidPart {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Grants both storage permissions at the application level, so checkSelfPermission reports
     * them as granted.
     */
    static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Answers the permission request that the activity made last, as the user would.
     */
    static void answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Granting on the shadow too matters because ImagesActivity's answer handler rechecks with
        // checkSelfPermission rather than reading the results array.
        if (grant) {
            grantStorage();
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Runs what the answer posted to the main looper.
        idle();
    }

    static String kb(long bytes) {
        // Example: 2500 bytes passes 2.5 to the n_kb format string, so expectations use the app's
        // own wording and rounding.
        return app().getString(R.string.n_kb, bytes / 1e3);
    }

    /**
     * The media store answers every query with these rows.
     */
    static void mediaStore(String[] columns, Object[]... rows) {
        // One MatrixCursor is built once and returned by every query, whatever the URI, projection
        // or sort order, so rows must be given in the order the app should see them.
        final MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        // Registered under the media store's authority, so content-resolver queries for media URIs
        // reach this provider; its write methods do nothing.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
                return cursor;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] selectionArgs) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
                return 0;
            }
        });
    }

    static File jpeg(String path, int width, int height) throws IOException {
        // A path like DCIM/Camera/first.jpg is created under the external storage directory, with
        // missing parent folders made first.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid colour fill at quality 100 gives a valid JPEG of the requested size.
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /**
     * Starts and shows the activity that `from` asked for last, which must be of the given type.
     */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        // Takes and removes the most recent start request, then fails the test if it names another
        // class.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start, resume and visible, and the activity receives the intent with
        // its extras.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Opens CompressorActivity with the intent given, creates the service that it started and hands
     * that service's binder to the activity's bindService, as Android does.
     */
    static CompressorActivity compressor(Intent intent) throws Exception {
        // Only create at first: it is expected to start the service, whose intent is read next.
        ActivityController<CompressorActivity> controller = Robolectric.buildActivity(CompressorActivity.class, intent).create();
        Intent serviceIntent = shadowOf(app()).getNextStartedService();
        Class<? extends Service> type = Class.forName(serviceIntent.getComponent().getClassName()).asSubclass(Service.class);
        // The service is created and given one start command before any bind, as for a service
        // that is started and then bound.
        Service service = Robolectric.buildService(type, serviceIntent).create().startCommand(0, 1).get();
        // Registering the binder before start() means a bindService from the remaining lifecycle
        // steps is answered with this binder.
        shadowOf(app()).setComponentNameAndServiceForBindService(serviceIntent.getComponent(), service.onBind(serviceIntent));
        controller.start().resume().visible();
        // Robolectric also lists the activity's bind among the started services.
        shadowOf(app()).clearStartedServices();
        // Runs what the bind and resume posted to the main looper.
        idle();
        return controller.get();
    }

    /**
     * Opens the CompressorActivity that a list screen asked for.
     */
    static CompressorActivity compressor(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(CompressorActivity.class.getName(), intent.getComponent().getClassName());
        return compressor(intent);
    }

    static void answer(FragmentActivity activity, int button) {
        // The first idle lets the show transaction commit so the fragment can be found by its tag.
        idle();
        ConfirmationDialogFragment dialog = (ConfirmationDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogFragment");
        dialog.getView().findViewById(button).performClick();
        // The second idle runs what the click posted, such as the dismiss.
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void idle() {
        // Runs tasks due within the next 100 ms of the paused looper clock; it does not wait for
        // background threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Runs the main looper, its clock moving 100 ms a turn, until done says so.
     */
    static void runUntil(Callable<Boolean> done) throws Exception {
        // A wall-clock limit of 60 seconds, separate from the looper's simulated time.
        long end = System.currentTimeMillis() + 60000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // The real sleep gives background threads time to post their results before the next
            // idle.
            Thread.sleep(20);
            idle();
        }
    }
}
