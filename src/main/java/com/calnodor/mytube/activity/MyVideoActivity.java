/*
 * Lists the device's video files on a screen where the user can play, sort and delete them. On
 * creation a background task reads videos from the media store, or from the app's video folder
 * when the store is unavailable. It publishes each valid file one at a time, so the list fills in
 * as the scan runs. When the task completes, it decides whether the list or an empty view shows
 * and rebuilds the menu. The adapter, the loader and the delete task all share the videos list.
 * Edit mode shows the delete bar, and deleting runs a second task that removes the selected files
 * and swaps in a new list and adapter.
 */
package com.calnodor.mytube.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.calnodor.R;
import com.calnodor.entity.MediaFileInfo;
import com.calnodor.util.FileSortHelper;
import com.calnodor.youtubelib.AsyncTask;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

import unnamed.AppPaths;
import unnamed.MediaFileUtils;
import unnamed.MediaQueryHelper;
import unnamed.TubeDialog;
import unnamed.VideoListAdapter;

public class MyVideoActivity extends AppCompatActivity implements View.OnClickListener{

    private VideoListAdapter videoAdapter;
    private View deleteLayout;
    private View discoverButton;
    private View emptyView;
    private ListView videoList;

    //data
    private boolean editMode = false;
    /**
     * Backing list for the adapter; the loader appends to it on the UI thread, and a finished
     * delete replaces it with a new list and builds a new adapter around that list.
     */
    private ArrayList<MediaFileInfo> videos = new ArrayList<MediaFileInfo>();
    /**
     * Starts true, so the sort and edit items appear before loading ends; it is then set from the
     * final list size after a load or delete, and when it is false onCreateOptionsMenu adds no
     * items.
     */
    private boolean hasVideos = true;
    private MediaQueryHelper videoDataSource;
    /**
     * Kept between deletes so that one still running is not started again; it is replaced once its
     * status is FINISHED.
     */
    private DeleteFilesTask deleteFilesTask;
    /**
     * Holds the chosen sort method and hands out the matching comparator for the sort menu items.
     */
    FileSortHelper sortHelper  = new FileSortHelper();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_myvideos);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        videoDataSource = new MediaQueryHelper(this);
        videoList = (ListView)findViewById(R.id.my_videos_list);
        // The adapter is built on the same videos list the loader appends to, so each addition
        // shows after notifyDataSetChanged.
        videoAdapter = new VideoListAdapter(MyVideoActivity.this,videos);
        videoList.setAdapter(videoAdapter);


        deleteLayout = findViewById(R.id.myvideo_delete_layout);
        discoverButton = findViewById(R.id.myvideo_discover_btn);
        emptyView = findViewById(R.id.myvideo_empty_view);
        // Hidden until loading decides the list is empty, so the empty message does not show
        // during the scan.
        emptyView.setVisibility(View.GONE);
        deleteLayout.setOnClickListener(this);
        discoverButton.setOnClickListener(this);

        setupActionBar();

        // loadTask is a field so onDestroy can cancel it; it is started only here.
        startTask(loadTask);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The scan stops publishing to this screen, and its spinner goes with the window.
        loadTask.cancel(true);
        progressDialog.dismiss();
    }

    /**
     * Honeycomb and later hand the task to the thread pool executor explicitly; earlier versions
     * call plain execute.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    void startTask(AsyncTask<Void, MediaFileInfo, Void> task) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            task.execute(new Void[0]);
        }
    }

    /**
     * Created in the loader's onPreExecute and dismissed by the first published video, by the
     * loader's completion, or in onDestroy.
     */
    private ProgressDialog progressDialog;

    /**
     * Reads videos off the UI thread and publishes each one separately; onProgressUpdate appends
     * it, and onPostExecute settles visibility, the click handlers and the menu.
     */
    protected AsyncTask<Void,MediaFileInfo,Void> loadTask = new AsyncTask<Void, MediaFileInfo, Void>() {

        @Override
        protected void onPostExecute(Void aVoid) {
            onLoadFinished(aVoid);
        }

        @Override
        protected void onProgressUpdate(MediaFileInfo... values) {
            addVideoInfo(values);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadVideos(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MyVideoActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage( getString(R.string.loading) );
            progressDialog.show();
        }

        protected void onLoadFinished(Void aVoid) {
            super.onPostExecute(aVoid);
            // Dismissed here too, which covers a load that published nothing.
            progressDialog.dismiss();

            //update list
            if (videos!=null && videos.size() > 0) {
                hasVideos = true;
                emptyView.setVisibility(View.GONE);
                videoList.setVisibility(View.VISIBLE);
                // Click handlers are attached only here, after a load that found videos, so item
                // taps during the scan or on an empty list do nothing; they stay on the ListView
                // when a delete later swaps the adapter.
                videoList.setOnItemClickListener(itemClickListener);
                videoList.setOnItemLongClickListener(itemLongClickListener);
                videoAdapter.notifyDataSetChanged();
            } else {
                hasVideos = false;
                videoList.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
            // Makes onCreateOptionsMenu run again so the menu matches the new hasVideos value.
            supportInvalidateOptionsMenu();

        }

        protected Void loadVideos(Void... params) {
            // When the media store is unavailable, only files directly inside
            // AppPaths.videoDirectory that pass the helper's filter are considered; subfolders are
            // not scanned.
            if (MediaFileUtils.isMediaStoreAvailable()) {
                // load videos from media storage
                Cursor cursor = videoDataSource.query(MediaFileInfo.FileCategory.Video);
                if (cursor != null) {
                    boolean checkDuration = false;

                    // Duration is read only on API 10 and up; below that, duration stays unset and
                    // every existing non-empty file is published.
                    if (Build.VERSION.SDK_INT >= 10) {
                        checkDuration = true;
                    }

                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();

                    // A row is skipped when its file is missing or zero bytes, or when anything in
                    // the try block throws. For example, parseInt on a null duration throws
                    // NumberFormatException, which drops just that row.
                    while (cursor.moveToNext()) {
                        MediaFileInfo videoInfo = MediaFileUtils.fromCursor(cursor);
                        if (videoInfo == null) {
                            continue;
                        }

                        try {
                            File file = new File(videoInfo.filePath);
                            if (file.exists() && file.length() > 0) {
                                videoInfo.fileType = MediaFileInfo.FileCategory.Video;
                                videoInfo.ModifiedDate = file.lastModified();
                                if (checkDuration) {
                                    mediaMetadataRetriever.setDataSource(videoInfo.filePath);
                                    // The duration metadata is a millisecond string, e.g. "93500"
                                    // becomes 93500.
                                    videoInfo.duration = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                                }
                                // Published one item per call, so addVideoInfo receives a single
                                // value each time.
                                publishProgress(videoInfo);
                            }
                        }catch(Exception e){}
                    }

                    try {
                        // Released once after all rows, since a single retriever is reused for
                        // every file.
                        mediaMetadataRetriever.release();
                    } catch (Exception e) {}
                    cursor.close();
                }

            } else {
                // scan the video folder
                File videoFolder = new File(AppPaths.videoDirectory);
                if (videoFolder.exists() && videoFolder.isDirectory()) {
                    File[] videoFiles = videoFolder.listFiles(MediaQueryHelper.getFileFilter());

                    if (videoFiles!=null) {
                        boolean checkDuration = false;

                        if (Build.VERSION.SDK_INT >= 10) {
                            checkDuration = true;
                        }

                        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();

                        for (int j=0; j<videoFiles.length; j++) {
                            File file = videoFiles[j];
                            String extension = MediaFileUtils.getExtension(file.getName());
                            // A zero-byte file is skipped whatever its name, as is any file whose
                            // getExtension result is empty, tmp, json or uuid.
                            if (file.length()==0 || TextUtils.isEmpty(extension) || TextUtils.equals(extension,"tmp") || TextUtils.equals(extension,"json") || TextUtils.equals(extension,"uuid")) {
                                continue;
                            }

                            MediaFileInfo videoInfo = new MediaFileInfo();
                            videoInfo.canRead = file.canRead();
                            videoInfo.canWrite = file.canWrite();
                            videoInfo.isHidden = file.isHidden();
                            videoInfo.fileName = file.getName();
                            videoInfo.ModifiedDate = file.lastModified();

                            videoInfo.filePath = file.getAbsolutePath();
                            videoInfo.fileSize = file.length();
                            videoInfo.fileType = MediaFileInfo.FileCategory.Video;

                            //get duration; as with the media store, a file that can't be read
                            // or has no duration is left out.
                            if (checkDuration) {
                                try {
                                    mediaMetadataRetriever.setDataSource(file.getAbsolutePath());
                                    videoInfo.duration = Integer.parseInt( mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) );
                                } catch (Exception e) {
                                    continue;
                                }
                            }

                            publishProgress(videoInfo);
                        }
                        try {
                            mediaMetadataRetriever.release();
                        } catch (Exception e) {}
                    }
                }
            }

            return null;
        }

        protected void addVideoInfo(MediaFileInfo... values) {
            super.onProgressUpdate(values);
            // The spinner goes away as soon as the first video arrives, and the list replaces the
            // empty view, so later results stream into a visible list.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            emptyView.setVisibility(View.GONE);
            videoList.setVisibility(View.VISIBLE);

            // Only the first value is used, because loadVideos publishes one item per call.
            if (values.length > 0) {
                videos.add(values[0]);
                videoAdapter.notifyDataSetChanged();
            }
        }


    };

    /**
     * Shows the action bar with an up button and the title.
     */
    private void setupActionBar() {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

            getSupportActionBar().setTitle(R.string.my_videos);

            getSupportActionBar().show();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // menu ids: 11 edit, 12 cancel, 21 sort by name, 22 by date, 23 by size
        switch (item.getItemId()) {
            // In edit mode the up button leaves edit mode instead of closing the screen, matching
            // onBackPressed.
            case android.R.id.home:
                if (editMode)
                    exitEditMode();
                else
                    finish();
                return true;
            case 11:
                enterEditMode();
                break;
            case 12:
                exitEditMode();
                break;
            case 21:
                // Each sort case sets the method on sortHelper and then sorts the adapter with the
                // comparator that results.
                sortHelper.setSortMethod(FileSortHelper.SortMethod.name);

                Comparator<MediaFileInfo> comp = sortHelper.getComparator();
                if(videoAdapter!=null){
                    videoAdapter.sort(comp);
                }

                break;
            case 23:
                sortHelper.setSortMethod(FileSortHelper.SortMethod.size);

                comp = sortHelper.getComparator();
                if(videoAdapter!=null){
                    videoAdapter.sort(comp);
                }

                break;
            case 22:
                sortHelper.setSortMethod(FileSortHelper.SortMethod.date);
                comp = sortHelper.getComparator();
                if(videoAdapter!=null){
                    videoAdapter.sort(comp);
                }
            default:
                break;
        }
        // Every case other than home reaches this call, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (editMode)
            exitEditMode();
        else
            super.onBackPressed();
    }

    /**
     * The flag is set before the menu is invalidated, so onCreateOptionsMenu swaps Sort and Edit
     * for Cancel. The adapter is told the mode and redrawn, and the delete bar is shown.
     */
    private void enterEditMode() {
        editMode = true;
        supportInvalidateOptionsMenu();
        if (videoAdapter!=null) {
            videoAdapter.setEditMode(editMode);
            videoAdapter.notifyDataSetChanged();

        }
        deleteLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses enterEditMode; it is also called after a finished delete.
     */
    private void exitEditMode() {
        editMode = false;
        supportInvalidateOptionsMenu();
        if (videoAdapter!=null) {
            videoAdapter.setEditMode(editMode);
            videoAdapter.notifyDataSetChanged();
        }
        deleteLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With no videos the menu stays empty. In edit mode only Cancel (12) is offered; otherwise
        // a SORT submenu (13) lists date, name and size in order 1 to 3, next to Edit.
        if (hasVideos) {
            if (editMode) {
                MenuItem menuItemCancel = menu.add(1, 12, 1, "Cancel");
                menuItemCancel.setIcon(R.drawable.tube_nav_icon_cancel);
                menuItemCancel.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            } else {

                SubMenu sortMenuItem = menu.addSubMenu(1,13,0,"SORT");
                sortMenuItem.add(2,22,1,R.string.sort_name_time);
                sortMenuItem.add(2,21,2,R.string.sort_name_name);
                sortMenuItem.add(2,23,3,R.string.sort_name_size);
                MenuItem sortitem=sortMenuItem.getItem();
                sortitem.setIcon(R.drawable.tube_nav_icon_sort);
                sortitem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                MenuItem menuItemEdit = menu.add(1, 11, 1, "Edit");
                menuItemEdit.setIcon(R.drawable.tube_nav_icon_delete);
                menuItemEdit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // Any exception here, such as a null item failing on filePath, is caught, so the
                // tap does nothing.
                MediaFileInfo videoInfo = (MediaFileInfo) parent.getItemAtPosition(position);
                VideoPlayerActivity.start(MyVideoActivity.this, videoInfo.filePath);
                MobclickAgent.onEvent(MyVideoActivity.this,"WATCH_VIDEO_FORM_MYVIDEO");
            }catch(Exception e){}
        }
    };


    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Returning true consumes the long press so no item click follows it.
            enterEditMode();
            return true;
        }
    };


    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.myvideo_discover_btn:
                Intent intent = new Intent(MyVideoActivity.this,MainActivity.class);
                startActivity(intent);
                // This screen closes after opening the main screen, instead of staying on the back
                // stack.
                MyVideoActivity.this.finish();
                break;
            case R.id.myvideo_delete_layout:
                // Counts items whose Selected flag is set. For example, 5 videos with 2 selected
                // gives a count of 2 and the confirm dialog, while 0 shows the select_none toast.
                int videoSize = videos.size();
                int count = 0;
                for (int j = 0; j < videoSize; j++) {
                    if (videos.get(j).Selected) {
                        count++;
                    }
                }
                if (count>0) {
                    TubeDialog.Builder builder=new TubeDialog.Builder(this);
                    builder.setMessage(getString(R.string.video_delete_file));
                    builder.setPositiveListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteSelectedFiles(); //delete
                        }
                    });

                    builder.setNegativeListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();

                }else {
                    Toast.makeText(this, getString(R.string.select_none), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reuses the task unless it is FINISHED and starts it only when PENDING, so a confirm while a
     * delete is RUNNING starts nothing new.
     */
    private void deleteSelectedFiles() {
        if (deleteFilesTask==null) {
            deleteFilesTask = new DeleteFilesTask();
        }

        if (deleteFilesTask.getStatus()== AsyncTask.Status.FINISHED) {
            deleteFilesTask = new DeleteFilesTask();
        }

        if (deleteFilesTask.getStatus() == AsyncTask.Status.PENDING) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                deleteFilesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            else
                deleteFilesTask.execute(new Void[0]);
        }
    }


    /**
     * Deletes the selected files in the background and returns the items that remain.
     */
    class DeleteFilesTask extends AsyncTask<Void, Void, ArrayList<MediaFileInfo>> {

        private DeleteFilesTask() {
        }

        @Override
        protected void onPostExecute(ArrayList<MediaFileInfo> mediaFileInfos) {
            onDeleteFinished(mediaFileInfos);
        }

        @Override
        protected ArrayList<MediaFileInfo> doInBackground(Void... params) {
            return removeSelected(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onDeleteFinished(ArrayList<MediaFileInfo> results) {
            super.onPostExecute(results);

            // Both the list and the adapter are replaced because the old adapter was built on the
            // old list; e.g. 5 videos with 2 selected leaves a 3-item list.
            videos = results;
            videoAdapter = new VideoListAdapter(MyVideoActivity.this, results);
            videoList.setAdapter(videoAdapter);

            //update list
            if (videos!=null && videos.size() > 0) {
                hasVideos = true;
                emptyView.setVisibility(View.GONE);
                videoList.setVisibility(View.VISIBLE);
            } else {
                hasVideos = false;
                videoList.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
            supportInvalidateOptionsMenu();

            // Leaving edit mode last hides the delete bar and restores Sort and Edit, or an empty
            // menu if no videos are left.
            exitEditMode();
        }

        /**
         * Builds a new list of the unselected items in their current order, and deletes the file
         * of each selected item that has a non-empty path; it reads videos on the background
         * thread.
         */
        protected ArrayList<MediaFileInfo> removeSelected(Void... params) {
            ArrayList<MediaFileInfo> results = new ArrayList<MediaFileInfo>();
            int count = videos.size();

            for (int j = 0; j < count; j++) {
                MediaFileInfo video = videos.get(j);
                if (!video.Selected) {
                    results.add(video);
                } else {
                    if (!TextUtils.isEmpty(video.filePath)) {
                        File file = new File(video.filePath);
                        file.delete();
                    }
                }
            }

            return results;
        }


    }




}
