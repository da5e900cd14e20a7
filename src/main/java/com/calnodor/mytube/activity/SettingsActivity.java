/*
 * Builds the settings screen and reacts to its rows and buttons. onCreate calls initViews once,
 * which finds the views, attaches this activity as click listener, and reads the stored task count
 * and Wi-Fi state into fields. onResume then fills in every title and message through
 * refreshTexts. onClick dispatches by view id: the task-count buttons change the field, write it
 * back and restart downloads, the Wi-Fi switch flips NetworkSettings and writes a toggled state,
 * and the cache row deletes WebView databases and old cache files.
 */
package com.calnodor.mytube.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnodor.R;
import com.calnodor.language.LanguageActivity;
import com.calnodor.view.SuccessTickView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import unnamed.AppInfo;
import unnamed.DownloadHelper;
import unnamed.LanguageManager;
import unnamed.NetworkSettings;
import unnamed.SettingsStore;
import unnamed.UpdateChecker;

/**
 * Settings for language, update check, cache clearing, Wi-Fi-only downloads, and the number of
 * concurrent downloads (1 to 4). Values are stored under "SETTING_PRE".
 */
public class SettingsActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Their enabled state is set only by updateTaskButtons, after the initial read and after each
     * change.
     */
    private ImageView delButton;
    private ImageView addButton;
    private TextView taskNumText;
    /**
     * In-memory copy of the stored task count; each accepted button press writes it back before
     * downloads restart.
     */
    private int taskNum;
    private ImageView wifiSwitch;

    /**
     * Stored copy of the network mode, toggled on its own in onClick; the switch image is driven
     * by NetworkSettings instead.
     */
    private int wifiState;

    private TextView cleanCacheTitle;
    private TextView cleanCacheMessage;
    private TextView languageTitle;
    private TextView languageMessage;
    private TextView wifiTitle;
    private TextView wifiMessage;
    private TextView downTaskTitle;
    private TextView downTaskMessage;
    private TextView updateTitle;
    private TextView updateMessage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Must run here, before onResume, because refreshTexts writes to the TextView fields that
        // initViews assigns.
        initViews();

    }



    @Override
    protected void onResume() {
        super.onResume();

        // Texts are set on every resume, so they follow a language change made in
        // LanguageActivity.
        refreshTexts();
        MobclickAgent.onResume(this);
    }



    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }



    private void initViews() {
        findViewById(R.id.settings_change_language_ll).setOnClickListener(this);
        languageTitle = (TextView)findViewById(R.id.settings_change_language_title);
        languageMessage = (TextView)findViewById(R.id.settings_change_language_message);

        findViewById(R.id.settings_check_update_ll).setOnClickListener(this);
        updateTitle = (TextView)findViewById(R.id.settings_check_update_title);
        updateMessage = (TextView)findViewById(R.id.settings_check_update_message);

        findViewById(R.id.settings_clean_cache_ll).setOnClickListener(this);
        cleanCacheTitle = (TextView)findViewById(R.id.settings_clean_cache_title);
        cleanCacheMessage = (TextView)findViewById(R.id.settings_clean_cache_message);




        downTaskTitle = (TextView)findViewById(R.id.setting_down_tasknum_title);
        downTaskMessage = (TextView)findViewById(R.id.setting_down_tasknum_message);

        wifiTitle = (TextView)findViewById(R.id.settings_wifi_title);
        wifiMessage = (TextView)findViewById(R.id.settings_wifi_message);



        // taskNum is read once here. The del and add buttons keep it within 1 to 4.
        taskNum = SettingsStore.getInt(this, "SETTING_PRE", SettingsStore.Entry.TASK_NUM.key, SettingsStore.Entry.TASK_NUM.defaultValue);

        /********wifi*********/
        wifiState = SettingsStore.getInt(SettingsActivity.this, "SETTING_PRE", SettingsStore.Entry.WIFI_STATE.key,SettingsStore.Entry.WIFI_STATE.defaultValue);
        wifiSwitch = (ImageView)findViewById(R.id.setting_wifi_switch);
        wifiSwitch.setOnClickListener(this);

        // The switch image follows NetworkSettings, not the stored wifiState.
        setSwitchBackground(wifiSwitch, NetworkSettings.getInstance().isWifiOnly());
        /*********task num**************/
        delButton = (ImageView)findViewById(R.id.setting_del_btn);
        addButton = (ImageView)findViewById(R.id.setting_add_btn);

        delButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        taskNumText = (TextView)findViewById(R.id.setting_task_tv);
        // The empty-string concatenation turns the int into text; passing the bare int to setText
        // would be read as a string resource id.
        taskNumText.setText(""+taskNum);
        // Sets the starting button states from the stored value, before any press.
        updateTaskButtons();



        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setTitle(R.string.settings_title);
        toolbar.setNavigationIcon(R.drawable.tube_nav_icon_back);
        // The toolbar's back arrow closes the screen the same way as the system back.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void refreshTexts() {
        cleanCacheTitle.setText(R.string.settings_cleancache_title);
        cleanCacheMessage.setText(R.string.settings_clean_cache_message);

        languageTitle.setText(R.string.settings_language_title);
        languageMessage.setText(LanguageManager.getInstance().getCurrentLanguageName());



        wifiTitle.setText(R.string.settings_wifi_title);
        wifiMessage.setText(R.string.settings_wifi_message);

        downTaskTitle.setText(R.string.setting_down_tasknum);
        downTaskMessage.setText(R.string.setting_tasknum_oth);

        updateTitle.setText(R.string.settings_check_update_title);

        String version = AppInfo.getVersionName(this);

        // The version name fills the placeholder in the localized format string.
        updateMessage.setText(String.format(getString(R.string.settings_current_version), version));
    }

    /**
     * A null view is ignored; otherwise the open or closed drawable is chosen from isOn.
     */
    private void setSwitchBackground(View v, boolean isOn){
        if(v!=null){
            if(isOn){
                v.setBackgroundResource(R.drawable.tube_setting_button_open);
            }else{
                v.setBackgroundResource(R.drawable.tube_setting_button_close);
            }
        }
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_left_layout:
                finish();
                break;

            case R.id.settings_clean_cache_ll:
                clearCache();
                break;
            case R.id.settings_change_language_ll:
                // On return from the language screen, onResume runs refreshTexts again.
                LanguageManager.openActivity(SettingsActivity.this, LanguageActivity.class);
                break;

            case R.id.setting_wifi_switch:
                // Flips the current Wi-Fi-only value and shows the new state.
                boolean isOn = !NetworkSettings.getInstance().isWifiOnly();
                // The image is updated before the new value is handed to NetworkSettings.
                setSwitchBackground(wifiSwitch, isOn);
                NetworkSettings.getInstance().setWifiOnly(isOn);
                //store this setting

                if(wifiState==NetworkSettings.ANY_NETWORK){
                    wifiState=NetworkSettings.WIFI_ONLY;
                }else if(wifiState==NetworkSettings.WIFI_ONLY){
                    wifiState=NetworkSettings.ANY_NETWORK;
                }
                // Toggles ANY_NETWORK and WIFI_ONLY; any other value is written back unchanged.
                SettingsStore.putInt(SettingsActivity.this, "SETTING_PRE", SettingsStore.Entry.WIFI_STATE.key, wifiState);
                break;

            case R.id.setting_del_btn:
                // The lower bound is 1. At 1, the press does nothing.
                if (taskNum >1) {
                    taskNum--;
                    taskNumText.setText(""+taskNum);
                    //store this setting
                    SettingsStore.putInt(SettingsActivity.this, "SETTING_PRE", SettingsStore.Entry.TASK_NUM.key, taskNum);

                    //restart the downloads with the new task count
                    DownloadHelper.startAll();
                    // Disables del at 1 and add at 4.
                    updateTaskButtons();
                }
                break;

            case R.id.setting_add_btn:
                // The upper bound is 4. At 4, the press does nothing.
                if (taskNum < 4) {
                    taskNum++;

                    taskNumText.setText(""+taskNum);
                    //store this setting
                    SettingsStore.putInt(SettingsActivity.this, "SETTING_PRE", SettingsStore.Entry.TASK_NUM.key, taskNum);

                    // Same sequence as the del button: persist the new count, restart downloads,
                    // then refresh the buttons.
                    DownloadHelper.startAll();
                    updateTaskButtons();
                }
                break;

            case R.id.settings_check_update_ll:
                // With no break, this case falls through into default, which only breaks.
                new UpdateChecker (SettingsActivity.this,true,true).check();


            default:
                break;
        }
    }

    /**
     * taskNum<2 means 1, and taskNum>3 means 4.
     */
    private void updateTaskButtons() {
        if (taskNum<2) {
            delButton.setEnabled(false);
            addButton.setEnabled(true);
        }else if (taskNum>3) {
            delButton.setEnabled(true);
            addButton.setEnabled(false);
        }else{
            // For 2 and 3 both buttons stay enabled; for example, going from 3 to 4 disables add
            // on the next call.
            addButton.setEnabled(true);
            delButton.setEnabled(true);
        }
    }


    /**
     * Removes the WebView databases and old cache files. Any exception skips the toast.
     */
    private void clearCache() {
        try{
            // Context.deleteDatabase returns false when the database does not exist, so a missing
            // file causes no error here.
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");

            File cacheDir=getCacheDir();
            // The cutoff is now minus 4 days (4 × 86,400,000 = 345,600,000 ms); only entries
            // modified before it are removed. The returned count is not used.
            deleteOldFiles(cacheDir, System.currentTimeMillis() - 4 * DateUtils.DAY_IN_MILLIS);

            // Reached only when nothing above threw, so a failure shows no feedback at all.
            showClearToast();
        }catch (Exception e){

        }

    }

    private void showClearToast() {
        Toast toast= new Toast(this);
        toast.setGravity(Gravity.CENTER,0,0);
        // Inflated with a null parent, since the view is handed to the Toast rather than to a
        // layout.
        View view= LayoutInflater.from(this).inflate(R.layout.clear_success_toast,null);
        SuccessTickView successTickView=(SuccessTickView)view.findViewById(R.id.success_tick);
        toast.setView(view);
        toast.show();
        // The tick animation starts after show, once the view belongs to the toast.
        successTickView.startTickAnimation();
    }

    /**
     * Recurses into subdirectories first, so a directory is emptied before its own delete is
     * tried. Returns the total deleted, counting nested files. For example, a folder holding 2 old
     * files gives 2, plus 1 if the folder itself is also deleted.
     */
    private int deleteOldFiles(File dir, long time) {
        int deletedFiles = 0;
        // A null or non-directory argument returns 0 without touching the disk.
        if (dir!=null && dir.isDirectory()) {
            try {
                // If listFiles returns null, the loop throws and the catch below returns the count
                // so far; any exception partway through also stops the rest of this directory but
                // keeps earlier counts.
                for (File child:dir.listFiles()) {
                    if (child.isDirectory()) {
                        deletedFiles += deleteOldFiles(child, time);
                    }
                    // Checked for directories too, after their contents were processed;
                    // File.delete removes a directory only if it is empty, so one still holding
                    // newer files stays.
                    if (child.lastModified() < time) {
                        if (child.delete()) {
                            // Only successful deletes are counted; a failed delete leaves the
                            // count unchanged.
                            deletedFiles++;
                        }
                    }
                }
            }catch(Exception e){}
        }
        return deletedFiles;
    }


}
