package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.calnodor.entity.MediaFileInfo;

import java.io.File;
import java.io.FileFilter;

/**
 * Finds the app's media files: through the media store, or by listing the video folder.
 */
public class MediaQueryHelper {

    private final Context context;

    public MediaQueryHelper(Context context) {
        this.context = context;
    }

    /**
     * The media store's videos in AppPaths.videoDirectory, with the columns MediaFileUtils.fromCursor
     * reads; null for other categories.
     */
    public Cursor query(MediaFileInfo.FileCategory category) {
        if (category != MediaFileInfo.FileCategory.Video) {
            return null;
        }
        String[] columns = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE};
        return context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns,
                MediaStore.MediaColumns.DATA + " LIKE ?", new String[]{AppPaths.videoDirectory + "/%"}, null);
    }

    /**
     * Accepts plain files, not folders.
     */
    public static FileFilter getFileFilter() {
        return new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isFile();
            }
        };
    }
}
