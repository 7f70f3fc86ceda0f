// Stand-in for the Mobile Ads SDK's banner view: a loaded banner shows as a plain "Ad" placeholder, a banner's height at most.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private static final int BANNER_HEIGHT_DP = 50;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFFFFF3E0);
        setTextColor(0xFF5D4037);
    }

    public void loadAd(AdRequest adRequest) {
        setText("Ad");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int bannerHeight = Math.round(BANNER_HEIGHT_DP * getResources().getDisplayMetrics().density);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                Math.min(bannerHeight, MeasureSpec.getSize(heightMeasureSpec)), MeasureSpec.AT_MOST));
    }
}
