// Stand-in for Google Play services' AdView: an ad service is not rebuilt, so this banner stays empty and, holding no child, takes no room.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty here; the real loadAd fetches an ad and shows it in this view.
     */
    public void loadAd(AdRequest request) {
    }
}
