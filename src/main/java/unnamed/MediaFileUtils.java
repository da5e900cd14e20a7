package unnamed;

import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.calnodor.entity.MediaFileInfo;

import java.io.File;

/**
 * Helpers for media files: whether the media store can be asked, a row of it as a MediaFileInfo,
 * and a file name's extension.
 */
public class MediaFileUtils {

    /**
     * The media store indexes the external storage, so it serves only while that is mounted.
     */
    public static boolean isMediaStoreAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Reads a row of MediaQueryHelper.query; null when the row has no path.
     */
    public static MediaFileInfo fromCursor(Cursor cursor) {
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        MediaFileInfo info = new MediaFileInfo();
        info.filePath = path;
        info.fileName = new File(path).getName();
        info.fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));
        return info;
    }

    /**
     * The part of the name after its last dot, or "" when there is none.
     */
    public static String getExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }
}
