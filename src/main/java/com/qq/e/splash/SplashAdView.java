package com.qq.e.splash;

import android.content.Context;
import android.widget.RelativeLayout;

import com.qq.e.v2.managers.GDTADManager;

/** The splash ad view that the app puts into its container. */
public abstract class SplashAdView extends RelativeLayout
{

    public SplashAdView(Context context, String appId, String placementId)
    {
        super(context);
        // Each splash view calls init on the shared manager again, so the last app id given wins.
        GDTADManager.getInstance().init(context, appId);
    }
}
