/*
 * Binds MediaFileInfo records to recycled list rows, filling the row's text views from each record
 * and showing a selection check box only while edit mode is on. setEditMode changes the flag and,
 * when edit mode is turned off, resets every item's Selected field. getView reads that flag each
 * time a row is bound, so rows already on screen keep their old look until the list binds them
 * again. The static formatDuration turns milliseconds into clock text.
 */
package unnamed;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calnodor.R;
import com.calnodor.entity.MediaFileInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One row per video: name, size, duration and date. In edit mode each row shows a check box that
 * sets the video's Selected flag; leaving edit mode clears the flags.
 */
public class VideoListAdapter extends ArrayAdapter<MediaFileInfo> {

    /**
     * Read by getView on every bind; changing it does not redraw rows that are already shown.
     */
    private boolean editMode = false;
    /**
     * SimpleDateFormat keeps internal state and is not thread-safe, so this shared instance is
     * used only from getView.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public VideoListAdapter(Context context, List<MediaFileInfo> videos) {
        super(context, R.layout.myvideo_list_item, videos);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (!editMode) {
            // Only turning edit mode off clears the flags, so the next time edit mode is entered
            // no rows are checked; turning it on keeps whatever flags the items already had.
            for (int i = 0; i < getCount(); i++) {
                getItem(i).Selected = false;
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it stands; a new one is inflated without attaching it to
        // parent, because the list attaches it itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.myvideo_list_item, parent, false);
        }
        final MediaFileInfo video = getItem(position);
        ((TextView) convertView.findViewById(R.id.myvideo_item_name)).setText(video.fileName);
        ((TextView) convertView.findViewById(R.id.myvideo_item_size)).setText(Formatter.formatFileSize(getContext(), video.fileSize));
        ((TextView) convertView.findViewById(R.id.myvideo_item_duration)).setText(formatDuration(video.duration));
        ((TextView) convertView.findViewById(R.id.myvideo_item_date)).setText(dateFormat.format(new Date(video.ModifiedDate)));

        CheckBox check = (CheckBox) convertView.findViewById(R.id.myvideo_item_check);
        // GONE rather than INVISIBLE, so the check box takes no space outside edit mode.
        check.setVisibility(editMode ? View.VISIBLE : View.GONE);
        check.setChecked(video.Selected);
        // A new listener is set on every bind because a recycled row may have shown another video;
        // the final local captures this position's item, and a click writes the box's state
        // straight into it.
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                video.Selected = ((CheckBox) v).isChecked();
            }
        });
        return convertView;
    }

    /**
     * Milliseconds as m:ss, or h:mm:ss from one hour on.
     */
    static String formatDuration(long millis) {
        // Integer division drops any sub-second rest. Example: 3723000 ms gives 3723 s, which is
        // at least 3600, so the result is "1:02:03"; 59999 ms gives 59 s and "0:59".
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            // Locale.US keeps the digits ASCII whatever the device locale is.
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
