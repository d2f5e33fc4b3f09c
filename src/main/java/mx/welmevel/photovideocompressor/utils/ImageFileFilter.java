/*
 * Decides by file name alone, ignoring case, whether a path names an existing regular file ending
 * in jpg, png or jpeg.
 */
package mx.welmevel.photovideocompressor.utils;

import java.io.File;

public class ImageFileFilter {
    private static final String[] FILE_EXTENSIONS = {"jpg", "png", "jpeg"};

    public static boolean isImage(File file) {
        // Directories and missing paths are rejected before the name is checked.
        if(!file.isFile()) {
            return false;
        }

        for(String ext : FILE_EXTENSIONS) {
            if(file.getName().toLowerCase().endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isImage(String path)  {
        if(path == null) {
            return false;
        }
        File file = new File(path);
        return isImage(file);
    }
}
