// Stand-in for AppLovin's interstitial (the real SDK can't serve these names): a(Ad) shows a plain
// box with one line of text, closed by a tap or Back.
package com.applovin.adview;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import unnamed.Ad;
import unnamed.AdSdk;

public class AppLovinInterstitialAd {
    private final Context context;

    private AppLovinInterstitialAd(Context context) {
        this.context = context;
    }

    public static AppLovinInterstitialAd a(AdSdk sdk, Context context) {
        return new AppLovinInterstitialAd(context);
    }

    public void a(Ad ad) {
        Log.d("AppLovin", "interstitial shown");
        final Dialog dialog = new Dialog(context);
        TextView box = new TextView(context);
        box.setText("Ad");
        box.setPadding(48, 48, 48, 48);
        dialog.setContentView(box);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
