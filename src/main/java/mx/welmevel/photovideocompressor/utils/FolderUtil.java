/*
 * Finds the app's folders on external storage, creating them when needed: a root folder holding an
 * images folder and a videos folder, plus a sibling copy folder for any existing folder. Each
 * getter logs a failed mkdir and still returns the File, so the path it gives may not exist.
 */
package mx.welmevel.photovideocompressor.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class FolderUtil {
    private final static String TAG = "FolderUtil";
    private static final String ROOT_FOLDER = "Light-10";
    private static final String APP_IMAGES_FOLDER = "Light-10 Images";
    private static final String APP_VIDEOS_FOLDER = "Light-10 Videos";
    private static final String FOLDER_COPY = " COMPRESSED";

    public static File getAppImagesFolder() {
        File appFolder = new File(getRootFolder(), APP_IMAGES_FOLDER);
        if (!appFolder.exists()) {
            // mkdir makes one level only; it relies on getRootFolder having created the parent,
            // and fails when that failed.
            if(!appFolder.mkdir()) {
                Log.e(TAG, "Error al crear la carpeta Light-10 Images");
            }
        }
        return appFolder;
    }

    public static File getAppVideosFolder() {
        File appFolder = new File(getRootFolder(), APP_VIDEOS_FOLDER);
        if (!appFolder.exists()) {
            if(!appFolder.mkdir()) {
                Log.e(TAG, "Error al crear la carpeta Light-10 Videos");
            }
        }
        return appFolder;
    }

    public static File getImagesFolderCopy(File folder) {
        File copy = null;
        // Returns null for a folder that does not exist. Example: a folder named "Camera" gets the
        // sibling "Camera COMPRESSED".
        if(folder.exists()) {
            copy = new File(folder.getParentFile(), folder.getName() + FOLDER_COPY);
            if(!copy.exists()) {
                if(!copy.mkdir()) {
                    Log.e(TAG, "Error al crear la carpeta " + copy.getName());
                }
            }
        }

        return copy;
    }

    private static File getRootFolder() {
        // The root sits directly under the external storage directory.
        File rootFolder = new File(Environment.getExternalStorageDirectory(), ROOT_FOLDER);
        if(!rootFolder.exists()) {
            if(!rootFolder.mkdir()) {
                Log.e(TAG, "Error al crear la carpeta +" + ROOT_FOLDER);
            }
        }
        return rootFolder;
    }
}
