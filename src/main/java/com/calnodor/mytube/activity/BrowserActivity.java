/*
 * Browser screen that hosts MainTubeFragment, with a toolbar that switches between a URL label and
 * a search field, plus a download badge and a banner ad. onCreate takes the start URL from the url
 * extra, or else from the intent's data, hands it to the fragment and mirrors it in the toolbar.
 * Search input is turned into a YouTube mobile results URL and loaded in the same fragment. The
 * back key goes through the fragment's fullscreen, custom-view and web-history states before the
 * screen closes. A DownloadCounter listener keeps the badge current from onCreate until onDestroy.
 */
package com.calnodor.mytube.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.applovin.adview.AppLovinAdView;
import com.calnodor.R;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;

import unnamed.AppUtils;
import unnamed.DownloadCounter;

public class BrowserActivity extends AppCompatActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    private MainTubeFragment mainFragment;

    private Toolbar toolbar;

    private TextView urlText;
    private RelativeLayout normalLayout;
    private LinearLayout searchLayout;
    private RelativeLayout searchBar;

    private EditText searchEdit;
    private Button searchDelButton;
    private ImageView backButton;
    private ImageView homeIcon;
    private ImageView downloadIcon;
    private TextView downloadNumText;
    /**
     * Last count reported by DownloadCounter. The UI runnable reads this field when it runs, so it
     * shows the newest count even if several updates are queued.
     */
    private int downloadCount = 0;

    private DownloadCounter downloadCounter;
    /**
     * The badge is changed only inside runOnUiThread, so the callback can be delivered from any
     * thread. A count of zero or below hides the badge.
     */
    private DownloadCounter.OnCountChangeListener downloadCountListener = new DownloadCounter.OnCountChangeListener() {
        @Override
        public void onCountChanged(int count) {
            downloadCount = count;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (downloadNumText != null) {
                        downloadNumText.setText(String.valueOf(downloadCount));
                        if (downloadCount > 0) {
                            downloadNumText.setVisibility(View.VISIBLE);
                        } else {
                            downloadNumText.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    };

    /**
     * Convenience launcher. The URL travels under the "url" extra, which onCreate reads back.
     */
    public static void start(Context context, String url) {
        Intent starter = new Intent(context, BrowserActivity.class);
        starter.putExtra("url", url);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        initViews();
        initAd();

        setSupportActionBar(toolbar);
        mainFragment = MainTubeFragment.newInstance();

        // commitAllowingStateLoss lets the fragment be added even after the activity state has
        // been saved, but the transaction can then be lost if that state is restored.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, mainFragment)
                .commitAllowingStateLoss();

        String url = getIntent().getStringExtra("url");
        // An empty or missing extra falls back to the intent's data URI, so an intent carrying a
        // link opens that link.
        if (TextUtils.isEmpty(url) && getIntent().getData() != null) {
            url = getIntent().getData().toString();
        }
        MainTubeFragment.withUrl(mainFragment, url);
        // The badge stays hidden until DownloadCounter reports a positive count.
        downloadNumText.setVisibility(View.GONE);

        downloadCounter = DownloadCounter.getInstance();
        // Registered here and unregistered in onDestroy, so the counter stops calling into the
        // activity once it is destroyed.
        downloadCounter.register(this, downloadCountListener);

        if (mainFragment != null && mainFragment.getVideoGetter() != null) {
            getSupportActionBar().setTitle(mainFragment.getVideoGetter().getRootUrl());
        }
        setSearchText(url);
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        urlText = (TextView) findViewById(R.id.url_tv);

        normalLayout = (RelativeLayout) findViewById(R.id.nomal_layout_rl);
        searchLayout = (LinearLayout) findViewById(R.id.search_ll);
        searchBar = (RelativeLayout) findViewById(R.id.search_rl);
        searchLayout.setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.search_edt);
        searchDelButton = (Button) findViewById(R.id.search_del_btn);
        backButton = (ImageView) findViewById(R.id.menu_back);
        homeIcon = (ImageView) findViewById(R.id.home_iv);
        downloadIcon = (ImageView) findViewById(R.id.download_iv);
        downloadNumText = (TextView) findViewById(R.id.download_num_tv);

        searchDelButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        searchEdit.setOnEditorActionListener(this);
        downloadIcon.setOnClickListener(this);
        homeIcon.setOnClickListener(this);
    }

    /**
     * Opening clears the field and focuses it before the keyboard is toggled. Closing hides the
     * keyboard first, while the search field can still hold focus, because hideKeyboard does
     * nothing when no view has focus.
     */
    private void toggleSearch(boolean showOrNot) {
        if (showOrNot) {
            normalLayout.setVisibility(View.GONE);
            searchBar.setVisibility(View.VISIBLE);
            searchEdit.requestFocus();
            searchEdit.setText("");
            showKeyboard();
        } else {
            hideKeyboard();
            normalLayout.setVisibility(View.VISIBLE);
            searchBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_ll:
                toggleSearch(true);
                break;
            case R.id.menu_back:
                toggleSearch(false);
                break;
            case R.id.search_del_btn:
                searchEdit.setText("");
                break;
            case R.id.home_iv:
                finish();
                break;
            case R.id.download_iv: {
                AppUtils.openActivity(this,
                        DownloadManagerActivity.class);
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        downloadCounter.unregister(downloadCountListener);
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
    protected void onStop() {
        super.onStop();
    }

    /**
     * Back presses are consumed in priority order: first leave fullscreen video, then step back in
     * the web view's history, and only then finish. While a custom view is showing but not
     * fullscreen, false is returned so the key is left unhandled here. Other keys go to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mainFragment != null) {
                if (mainFragment.isFullscreen()) {
                    mainFragment.exitCustomView();
                    return ret;
                }
                if (mainFragment.isCustomViewShowing()) {
                    return false;
                }
                if (mainFragment.canWebViewGoBack()) {
                    mainFragment.goBackInWebView();
                    return ret;
                }
            }
            finish();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    public void hideKeyboard() {
        View v = this.getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's current state rather than forcing it open.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Keeps the edit field and the URL label showing the same text.
     */
    public void setSearchText(String text) {
        searchEdit.setText(text);
        urlText.setText(text);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId,
                                  KeyEvent event) {
        // Any editor action runs this, not only a search key. The field text is URL-encoded; for
        // example, "cat videos" becomes search_query=cat+videos.
        String url = "https://m.youtube.com/results?search_query=" + URLEncoder.encode(searchEdit.getText().toString());

        mainFragment.loadUrl(url);
        hideKeyboard();
        toggleSearch(false);
        // Returning false lets the editor's default handling of the action run as well.
        return false;
    }

    private void initAd() {
        AppLovinAdView adView = (AppLovinAdView) findViewById(R.id.ad_banner);
        adView.a();
    }
}
