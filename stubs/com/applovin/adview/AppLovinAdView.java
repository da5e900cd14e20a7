// Stand-in for AppLovin's banner view (the real SDK can't serve these names): a() "loads" a
// banner by showing a plain grey box; nothing is fetched.
package com.applovin.adview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AppLovinAdView extends View {

    public AppLovinAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a() {
        setBackgroundColor(Color.LTGRAY);
        setVisibility(VISIBLE);
        Log.d("AppLovin", "banner loaded");
    }
}
