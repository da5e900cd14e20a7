/*
 * Runs the home screen. It shows a five-column grid of preset site shortcuts, a search bar that
 * turns typed text into a video search URL, a slide-out menu and a badge counting downloads. Site
 * clicks, searches and the re-delivered play_url intent all end in openInBrowser. That method may
 * first show the preloaded interstitial ad and then hands the URL to BrowserActivity. onCreate
 * starts a service, requests an ad, inflates the layout, wires the views and registers a
 * download-count listener that onDestroy removes. Search mode and normal mode differ only in which
 * of two layouts is visible.
 */
package com.calnodor.mytube.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Browser;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinInterstitialAd;
import com.calnodor.R;
import com.calnodor.service.MainService;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.Ad;
import unnamed.AdLoadListener;
import unnamed.AdSdk;
import unnamed.AdType;
import unnamed.DownloadCounter;
import unnamed.Site;
import unnamed.SiteAdapter;
import unnamed.StartupDialog;
import unnamed.StartupDialogPolicy;
import unnamed.StartupTasks;
import unnamed.ToastUtil;

/**
 * Acts as its own click, editor-action and site-click listener, so onClick tells sources apart by
 * view id and the other callbacks each have a single source.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        TextView.OnEditorActionListener, SiteAdapter.OnSiteClickListener {

    private RelativeLayout normalLayout;
    private LinearLayout searchButtonLayout;
    private RelativeLayout searchLayout;
    private EditText searchEdit;
    private Button searchClearButton;
    private ImageView menuBack;
    private RecyclerView bookmarkList;
    private TextView downloadCountView;
    private SiteAdapter siteAdapter;
    private DrawerLayout drawerLayout;
    private ScrollView scrollView;
    /**
     * Set only from the ad listener on success; while loading is pending or after a failure it
     * stays null and openInBrowser shows no ad.
     */
    private Ad interstitialAd;
    private ImageView menuIcon;
    private ImageView downloadIcon;

    /**
     * Last count reported by the download counter; the listener writes it and the posted UI
     * runnable reads it.
     */
    private int downloadCount = 0;
    private int itemLimit = 16;

    /**
     * When entering, the field is focused before the keyboard is toggled so typed input lands in
     * it. When leaving, the keyboard is hidden first while the field still holds focus, because
     * hideKeyboard needs a focused view for its window token.
     */
    private void setSearchMode(boolean isSearchMode) {
        if (isSearchMode) {
            // hide normal layout
            normalLayout.setVisibility(View.GONE);

            // show search bar
            searchLayout.setVisibility(View.VISIBLE);
            searchEdit.requestFocus();
            showKeyboard();
        } else {
            hideKeyboard();
            normalLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ad SDK is initialized before initAdConfig requests an interstitial, and the layout
        // must be set before initViews and loadBannerAd look up views, or findViewById returns
        // null.
        startService(new Intent(this, MainService.class));
        AdSdk.initialize(this);
        initAdConfig();
        setContentView(R.layout.activity_main_sliding);
        initViews();
        StartupTasks.run();
        // Registration here pairs with the unregister in onDestroy, so the counter does not keep
        // calling into a destroyed activity.
        downloadCounter = DownloadCounter.getInstance();
        downloadCounter.register(this, downloadCountListener);
        // The badge starts hidden; the listener makes it visible only once a count above zero
        // arrives.
        downloadCountView.setVisibility(View.GONE);

        showStartupDialog();
        // This ScrollView is the drawer panel that toggleDrawer opens and closes; drawerLayout is
        // looked up again under the same id initViews used.
        scrollView = (ScrollView) findViewById(R.id.sliding_sl);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        loadBannerAd();
    }

    private void initViews() {
        normalLayout = (RelativeLayout) findViewById(R.id.nomal_layout_rl);
        searchButtonLayout = (LinearLayout) findViewById(R.id.search_ll);
        searchLayout = (RelativeLayout) findViewById(R.id.search_rl);
        searchButtonLayout.setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.search_edt);
        searchClearButton = (Button) findViewById(R.id.search_del_btn);
        menuBack = (ImageView) findViewById(R.id.menu_back);
        downloadIcon = (ImageView) findViewById(R.id.download_iv);
        menuIcon = (ImageView) findViewById(R.id.menu_iv);

        bookmarkList = (RecyclerView) findViewById(R.id.bookmark_rv);

        downloadCountView = (TextView) findViewById(R.id.download_num_tv);


        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);


        // Five columns, so the fifteen preset sites below fill exactly three rows.
        bookmarkList.setLayoutManager(new GridLayoutManager(this, 5));


        searchClearButton.setOnClickListener(this);
        menuBack.setOnClickListener(this);
        searchEdit.setOnEditorActionListener(this);
        downloadIcon.setOnClickListener(this);
        menuIcon.setOnClickListener(this);
        findViewById(R.id.menu_item_myvideo).setOnClickListener(this);
        findViewById(R.id.menu_item_feedback).setOnClickListener(this);
        findViewById(R.id.menu_item_setting).setOnClickListener(this);
        findViewById(R.id.menu_item_share).setOnClickListener(this);
        findViewById(R.id.menu_item_games).setOnClickListener(this);
        findViewById(R.id.menu_item_star).setOnClickListener(this);
        findViewById(R.id.header_ll).setOnClickListener(this);
        ((TextView) findViewById(R.id.web_tv)).setOnClickListener(this);

        // List order is grid order; each Site carries a label, an icon resource and the start URL
        // that onSiteClick passes to openInBrowser.
        List<Site> mySites = new ArrayList<>();
        mySites.add(new Site("Youtube", R.drawable.youtube, "https://m.youtube.com"));
        mySites.add(new Site("Facebook", R.drawable.facebook, "https://www.facebook.com"));
        mySites.add(new Site("Instagram", R.drawable.instagram, "https://www.instagram.com"));
        mySites.add(new Site("Dailymotion", R.drawable.dailymotion, "http://www.dailymotion.com"));
        mySites.add(new Site("Ted", R.drawable.ted, "https://www.ted.com/"));
        mySites.add(new Site("Vimeo", R.drawable.vimeo, "https://vimeo.com"));
        mySites.add(new Site("IQiyi", R.drawable.iqiyi, "https://www.iqiyi.com"));
        mySites.add(new Site("Filmon", R.drawable.filmon, "http://filmon.com"));
        mySites.add(new Site("XVideos", R.drawable.xvideos, "https://xvideos.com"));
        mySites.add(new Site("P", R.drawable.p_com, "https://www.porn.com"));
        mySites.add(new Site("YouP", R.drawable.yp, "https://www.youporn.com"));
        mySites.add(new Site("PHD", R.drawable.hd, "https://www.pornhd.com"));
        mySites.add(new Site("VP", R.drawable.vporn, "https://www.vporn.com"));
        mySites.add(new Site("SunPorno", R.drawable.sp, "https://www.sunporno.com"));
        mySites.add(new Site("XHamster", R.drawable.xhamster, "https://www.xhamster.com"));
        // Passing this activity as listener routes every tile tap to onSiteClick.
        siteAdapter = new SiteAdapter(mySites, this);
        bookmarkList.setAdapter(siteAdapter);
    }

    private void showStartupDialog() {
        if (StartupDialogPolicy.shouldShow(this)) {
            // Posted on the main looper with a 300 ms delay instead of shown at once, so the
            // dialog opens only after onCreate has returned.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new StartupDialog(MainActivity.this, false, false).show();
                }
            }, 300L);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The analytics pause and resume calls are paired per lifecycle, so each visible period
        // counts as one session span.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // openFacebookPage comes back here with the page when no Facebook app is installed.
        String playUrl = intent.getStringExtra("play_url");
        // Intents without the extra, such as a plain relaunch, are ignored.
        if (playUrl != null) {
            openInBrowser(playUrl);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        downloadCounter.unregister(downloadCountListener);
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout is inflated with no parent and routed through the View overload, so its root
        // always gets MATCH_PARENT in both directions, whatever the XML root declares.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void toggleDrawer() {
        // The drawer is checked and moved through its panel view rather than by gravity, so
        // scrollView must be set before the first toggle.
        if (drawerLayout.isDrawerOpen(scrollView)) {
            drawerLayout.closeDrawer(scrollView);
        } else {
            drawerLayout.openDrawer(scrollView);
        }
    }

    boolean backPressedOnce = false;

    @Override
    public void onBackPressed() {
        // A press while the flag is unset only arms it and shows a toast, for as long as the short
        // toast shows. A press while it is set goes to the default handling.
        if (backPressedOnce) {
            super.onBackPressed();
        } else {
            backPressedOnce = true;
            ToastUtil.show(getString(R.string.exit_double_time), true);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000L);
        }
    }



    @Override
    public void onClick(View view) {
        // Menu entries call toggleDrawer after acting; this works because the drawer is open
        // whenever one of its items is tapped.
        switch (view.getId()) {
            case R.id.download_iv:
                startActivity(new Intent(this, DownloadManagerActivity.class));
                break;
            case R.id.search_ll:
                setSearchMode(true);
                break;
            case R.id.menu_back:
                setSearchMode(false);
                break;
            case R.id.search_del_btn:
                searchEdit.setText("");
                break;
            case R.id.menu_iv:
                toggleDrawer();
                break;
            case R.id.header_ll:
            // The header and the web text fall through to one case and open the same page.
            case R.id.web_tv:
                // The uri and intent locals declared here are reused by the games case, since all
                // cases share one switch scope.
                Uri uri = Uri.parse("http://www.app-site.example");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                toggleDrawer();
                break;
            case R.id.menu_item_myvideo:
                startActivity(new Intent(this, MyVideoActivity.class));
                toggleDrawer();
                break;
            case R.id.menu_item_feedback:
                Intent emailSend = new Intent(Intent.ACTION_SENDTO);
                String uriText = "mailto:feedback@mail.example";
                emailSend.setData(Uri.parse(uriText));
                try {
                    startActivity(emailSend);
                } catch (ActivityNotFoundException e) {
                    // no mail app available; ignore to avoid a crash
                }
                toggleDrawer();
                break;
            case R.id.menu_item_setting:
                startActivity(new Intent(this, SettingsActivity.class));
                toggleDrawer();
                break;
            case R.id.menu_item_share:
                // The drawer is toggled even when sharing fails, because shareApp swallows every
                // exception.
                shareApp();
                toggleDrawer();
                break;
            case R.id.menu_item_star:
                openFacebookPage();
                toggleDrawer();
                break;
            case R.id.menu_item_games:
                uri = Uri.parse("http://www.app-site.example/games");
                intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                toggleDrawer();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Sends a plain-text share intent with no chooser; any exception from startActivity is caught
     * and dropped, so a device with no share target just does nothing.
     */
    private void shareApp() {
        try {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_mytube));
            share.setType("text/plain");
            startActivity(share);
        } catch (Exception e) {
        }
    }

    private void initAdConfig() {
        AdSdk adSdk = AdSdk.getInstance(this);
        // Requests one interstitial up front. Until onAdReceived runs, interstitialAd stays null,
        // so sites opened before then show no ad.
        adSdk.getAdService().loadNextAd(AdType.INTERSTITIAL, new AdLoadListener() {
            @Override
            public void onAdReceived(Ad ad) {
                interstitialAd = ad;
            }

            @Override
            public void onAdFailed(int errorCode) {
            }
        });
    }

    private DownloadCounter downloadCounter;

    /**
     * The count is stored first, and the view update goes through runOnUiThread, which runs at
     * once on the main thread or posts from any other. Because the runnable reads the field when
     * it runs, several quick changes each display the latest value.
     */
    private DownloadCounter.OnCountChangeListener downloadCountListener = new DownloadCounter.OnCountChangeListener() {
        @Override
        public void onCountChanged(int count) {
            downloadCount = count;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (downloadCountView != null) {
                        downloadCountView.setText(String.valueOf(downloadCount));

                        // Example: a count of 3 shows "3" and the badge; a later count of 0 sets
                        // the text to "0" but hides it.
                        if (downloadCount > 0) {
                            downloadCountView.setVisibility(View.VISIBLE);
                        } else {
                            downloadCountView.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    };


    private void loadBannerAd() {
        // The banner view comes from the inflated layout, so this must run after setContentView.
        AppLovinAdView adView = (AppLovinAdView) findViewById(R.id.ad_banner);
        adView.a();
    }


    /**
     * The ad check is a plain substring test on the whole URL. A search for "porn" therefore also
     * matches, because the encoded query still contains that word. The same ad object stays in the
     * field and can be shown again on later matches.
     */
    public void openInBrowser(String url) {
        // show the loaded interstitial before opening adult sites
        if (interstitialAd != null && (url.contains("xvideos") || url.contains("porn"))) {
            AppLovinInterstitialAd.a(AdSdk.getInstance(this), this).a(interstitialAd);
        }
        BrowserActivity.start(this, url);

    }

    public void hideKeyboard() {
        // Does nothing when no view has focus, since the window token comes from the focused view.
        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    public void showKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the current state instead of forcing it on, so a call while the
        // keyboard is already up hides it. Show uses no flags and hide uses HIDE_NOT_ALWAYS.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Any action id or key event is treated as a submit. URLEncoder.encode without a charset
        // uses the platform default; e.g. "cat videos" becomes search_query=cat+videos. Returning
        // false leaves the editor's default handling in place.
        openInBrowser("https://m.youtube.com/results?search_query=" + URLEncoder.encode(searchEdit.getText().toString()));
        return false;
    }

    @Override
    public void onSiteClick(Site bookmark) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("name", bookmark.name);
        // Logs the tapped site's name under the EnterSite event with the application context
        // before opening it.
        MobclickAgent.onEvent(MyTubeApplication.getInstance(), "EnterSite", map);
        openInBrowser(bookmark.url);

    }

    private void openFacebookPage() {
        PackageManager packageManager = getPackageManager();
        boolean isFacebookInstalled;
        // The launch intent is null when the package is absent or has no launcher entry; either
        // case counts as not installed.
        Intent intent = packageManager.getLaunchIntentForPackage("com.facebook.katana");
        if (intent == null) {
            isFacebookInstalled = false;
        } else {
            isFacebookInstalled = true;
        }
        try {
            if (!isFacebookInstalled) {
                // The fallback targets this activity and carries the page three ways, but only the
                // play_url extra is read back, by onNewIntent.
                intent = new Intent(this, MainActivity.class);
                intent.setData(Uri.parse("https://www.facebook.com/examplepage/"));
                intent.putExtra(
                        Browser.EXTRA_APPLICATION_ID,
                        MyTubeApplication.getInstance().getPackageName());

                intent.putExtra("play_url", "https://www.facebook.com/examplepage/");
                startActivity(intent);
            } else {
                // If the package disappears between the two lookups, NameNotFoundException is
                // caught below and nothing opens.
                int versionCode = packageManager.getPackageInfo(
                        "com.facebook.katana", 0).versionCode;

                // newer versions of fb app
                if (versionCode >= 3002850) {
                    // Both branches give ACTION_VIEW an fb: scheme URI; the newer form wraps the
                    // full page URL, while the older one names the page directly.
                    intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse("fb://facewebmodal/f?href=" + "https://www.facebook.com/examplepage"));
                    startActivity(intent);
                } else { // older versions of fb app
                    intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse("fb://page/" + "examplepage"));
                    startActivity(intent);
                }
            }
        } catch (PackageManager.NameNotFoundException exp) {

        }
    }


}
