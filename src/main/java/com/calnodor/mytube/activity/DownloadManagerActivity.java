/*
 * Download list screen that shows every stored download task, split into sections for active and
 * finished downloads, and lets the user select tasks and delete them. initAdapter loads all tasks
 * from DownloadDatabase into a DownloadSectionAdapter and wraps it in a DownloadListAdapter that
 * reports selection changes back here. It then shows either the list or an empty view. An edit
 * mode, switched from the options menu, the home button or back, shows the delete bar and puts the
 * adapter into edit mode. Deleting asks for confirmation and runs on a worker thread under a
 * loading dialog, then updates the list on the main thread.
 */
package com.calnodor.mytube.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.applovin.adview.AppLovinAdView;
import com.calnodor.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import unnamed.ConfirmDialog;
import unnamed.DownloadCore;
import unnamed.DownloadDatabase;
import unnamed.DownloadHelper;
import unnamed.DownloadListAdapter;
import unnamed.DownloadSectionAdapter;
import unnamed.DownloadTask;

public class DownloadManagerActivity extends AppCompatActivity implements View.OnClickListener
        , DownloadListAdapter.SelectionListener {
    /**
     * Intent extra key. onCreate reads the same string literal, and a true value makes back also
     * open MainActivity.
     */
    public static String EXTRA_FROM_NOTIFICATION = "EXTRA_FROM_NOTIFICATION";

    private Toolbar toolbar;
    private ListView downloadList;
    private View emptyView;
    private DownloadListAdapter adapter;
    private View deleteLayout;
    private View discoverButton;

    /**
     * Drives which menu item is shown, the adapter's edit mode and the delete bar's visibility.
     * Only enterEditMode and exitEditMode change it, and they update all three together.
     */
    private boolean editMode = false;
    /**
     * Number of selected tasks across both sections. onSelectionChanged recounts it, and it is
     * reset to 0 when a deletion is confirmed.
     */
    private int selectedCount;

    /**
     * Set by updateEmptyState. When false, the options menu gets no Edit or Cancel item.
     */
    private boolean hasItems;

    private ProgressDialog loadingDialog;

    private boolean fromNotification = false;

    /**
     * Holds the task sections. The list adapter reads from it, and selection counting and deletion
     * query and change it directly.
     */
    private DownloadSectionAdapter taskManager;

    public void setSelectedCount(int count) {
        selectedCount = count;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_download_manager);
        Intent intent = getIntent();
        if (intent != null) {
            fromNotification = intent.getBooleanExtra("EXTRA_FROM_NOTIFICATION", false);
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupActionBar();

        downloadList = (ListView) findViewById(R.id.download_list);
        deleteLayout = findViewById(R.id.download_delete_layout);
        emptyView = findViewById(R.id.download_empty_view);
        discoverButton = findViewById(R.id.download_discover_btn);

        discoverButton.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);

        refresh();
        initAd();
        MobclickAgent.onEvent(getApplicationContext(), "ENTER_DOWNLOADMANAGER");

    }

    private void initAd() {
        AppLovinAdView adView = (AppLovinAdView) findViewById(R.id.ad_banner);
        adView.a();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the current list adapter from DownloadCore's listeners when the screen is
        // destroyed.
        DownloadCore.removeListener(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.download_list);
        getSupportActionBar().show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item ids 1 and 2 are the Edit and Cancel entries added in onCreateOptionsMenu. After
        // switching mode they fall through to the default handling, while home is consumed here.
        switch (item.getItemId()) {
            case 1: // edit
                enterEditMode();
                break;

            case 2: // cancel
                exitEditMode();
                break;

            case android.R.id.home:
                if (editMode) {
                    exitEditMode();
                } else {
                    finish();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        if (editMode) {
            exitEditMode();
        } else {
            super.onBackPressed();
            // Only after a notification launch does leaving this screen also open MainActivity,
            // once super has already started finishing this one.
            if (fromNotification) {
                startActivity(new Intent(this, MainActivity.class));
            }
        }
    }

    private void enterEditMode() {
        editMode = true;
        // Rebuilds the options menu so that Edit is replaced by Cancel.
        supportInvalidateOptionsMenu();

        if (adapter != null) {
            adapter.setEditMode(editMode);
            adapter.notifyDataSetChanged();
        }

        deleteLayout.setVisibility(View.VISIBLE);
    }

    private void exitEditMode() {
        editMode = false;

        supportInvalidateOptionsMenu();
        if (adapter != null) {
            adapter.setEditMode(editMode);
            adapter.notifyDataSetChanged();
        }

        deleteLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs again after each supportInvalidateOptionsMenu, so the single item added matches the
        // current hasItems and editMode: Cancel (id 2) in edit mode, otherwise Edit (id 1).
        if (hasItems) {
            MenuItem item = null;
            if (editMode) {
                item = menu.add(1, 2, 1, "Cancel");
                item.setIcon(R.drawable.tube_nav_icon_cancel);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            } else {
                item = menu.add(1, 1, 1, "Edit");
                item.setIcon(R.drawable.tube_nav_icon_delete);
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
        return super.onCreateOptionsMenu(menu);

    }

    /**
     * Reloads the adapter's data and re-attaches it to the ListView, then recomputes whether the
     * list or the empty view is visible.
     */
    public void refreshList() {
        adapter.reload();
        downloadList.setAdapter(adapter);

        updateEmptyState();
    }

    private void updateEmptyState() {
        // The section adapter's item count decides the state. A count of zero shows the empty view
        // and removes the Edit item from the menu.
        if (taskManager.getItemCount() <= 0) {
            hasItems = false;
            downloadList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            hasItems = true;
            downloadList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        supportInvalidateOptionsMenu();
    }

    /**
     * Each call builds fresh adapters from the database, replacing the previous ones, and ends
     * with refreshList to show the result.
     */
    public void initAdapter() {
        taskManager = DownloadSectionAdapter.create(getApplicationContext(), DownloadDatabase.getAllTasks(getApplicationContext()));
        adapter = new DownloadListAdapter(DownloadManagerActivity.this, taskManager);
        adapter.setSelectionListener(this);
        DownloadHelper.queryTasks(adapter);

        DownloadHelper.queryTasks(getApplicationContext(), adapter, 3);

        refreshList();
    }

    public void refresh() {
        initAdapter();
    }

    private void showConfirmDialog(String title, String message,
                                   DialogInterface.OnClickListener clickListener, ConfirmDialog.ConfirmCallback confirmCallback) {
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setClickListener(clickListener);
        builder.setConfirmCallback(confirmCallback);
        builder.build().show();
    }


    protected void showLoading(boolean cancelable) {
        // The dialog is created once and reused. Later calls only show it again, so the cancelable
        // flag of the first call stays in effect.
        if (loadingDialog == null) {
            loadingDialog = ProgressDialog.show(this, "Loading...",
                    "Please wait...", true, cancelable);
            loadingDialog.setCanceledOnTouchOutside(false);

            // Replaces the dialog's standard content with the app's loading layout after the
            // dialog is shown.
            loadingDialog.setContentView(R.layout.tube_loading);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                }
            });
        } else {
            loadingDialog.show();
        }
    }

    protected void hideLoading() {
        // Any exception from dismiss is ignored, so hiding the dialog never fails the caller.
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Hands every selected task, downloading or finished, to the engine on a worker thread, then
     * takes them off the list and restores the UI on the main thread, where the list reads the
     * tasks. isDeleteFileToo goes to DownloadHelper.prepareTasks unchanged.
     */
    protected void deleteSelected(final boolean isDeleteFileToo) {
        showLoading(true);

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Only a type hint for toArray. selectedCount is already 0 when this runs after a
                // confirmed delete, and toArray allocates a correctly sized array whenever the
                // given one is too small.
                DownloadTask[] tasks = new DownloadTask[selectedCount];

                final ArrayList<DownloadTask> list = new ArrayList<DownloadTask>();

                // Selected tasks are collected from the downloading section first and then from
                // the finished one, so the list keeps that order.
                DownloadTask[] downloadingTasks = taskManager.getDownloadingTasks();
                for (DownloadTask task : downloadingTasks) {
                    if (task.isSelected()) {
                        list.add(task);
                    }
                }

                DownloadTask[] doneTasks = taskManager.getDownloadedTasks();

                for (DownloadTask task : doneTasks) {
                    if (task.isSelected()) {
                        list.add(task);
                    }
                }

                ArrayList<String> deleteList = new ArrayList<String>();
                for (int i = 0; i < list.size(); i++) {
                    deleteList.add(list.get(i).getUrl());
                }

                DownloadHelper.prepareTasks(getApplicationContext(),
                        list.toArray(tasks),
                        isDeleteFileToo);

                // Removing the rows (each by its task key), hiding the dialog, leaving edit mode and
                // the empty-state update all touch what the list shows, so they run on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (DownloadTask task : list) {
                            taskManager.removeTask(task.getKey());
                        }
                        hideLoading();
                        exitEditMode();
                        updateEmptyState();
                    }
                });
            }
        });

        t.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the browser on the YouTube home page and closes this list.
            case R.id.download_discover_btn:
                BrowserActivity.start(this, "http://www.youtube.com");
                this.finish();
                break;

            case R.id.download_delete_layout:
                // With nothing selected, the user gets a toast and no dialog is shown.
                if (selectedCount == 0) {
                    Toast.makeText(DownloadManagerActivity.this, getString(R.string.select_none), Toast.LENGTH_SHORT).show();
                    return;
                }

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };

                // Every "%1$" in the confirmation title is replaced by the count; for example,
                // with 3 tasks selected each occurrence becomes "3".
                showConfirmDialog(getString(R.string.delete_confirm).replace("%1$",
                        String.valueOf(selectedCount)),
                        getString(R.string.manageapp_appdownload_deletefile), listener, new ConfirmDialog.ConfirmCallback() {
                            @Override
                            public void onConfirm(DialogInterface dialog,
                                                  boolean confirmed) {
                                dialog.dismiss();
                                // Reset before the deletion runs. onSelectionChanged recounts it
                                // on the next selection change.
                                selectedCount = 0;
                                // The dialog's confirmed flag becomes isDeleteFileToo.
                                deleteSelected(confirmed);
                            }
                        });

                break;
        }
    }

    @Override
    public void onSelectionChanged() {
        // Recounts from scratch over both sections. For example, two selected downloading tasks
        // and one selected finished task give 3 and enable the delete bar, while zero disables it.
        selectedCount = 0;
        DownloadTask[] downloadingTasks = taskManager.getDownloadingTasks();
        for (DownloadTask task : downloadingTasks) {
            if (task.isSelected()) {
                selectedCount++;
            }
        }

        DownloadTask[] doneTasks = taskManager.getDownloadedTasks();
        for (DownloadTask task : doneTasks) {
            if (task.isSelected()) {
                selectedCount++;
            }
        }

        if (selectedCount != 0) {
            enableDelete();
        } else {
            disableDelete();
        }

    }

    private void disableDelete() {
        deleteLayout.setEnabled(false);
    }

    private void enableDelete() {
        deleteLayout.setEnabled(true);
    }
}
