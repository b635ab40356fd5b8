package com.qq.e.splash;

/**
 * What the app hears of a splash ad's life.
 */
public interface SplashAdListener
{
    void onAdPresent();

    void onAdDismissed();

    /** 1: no ad could be shown; 2: the network type or today's request count forbids a request. */
    void onAdFailed(int errCode);
}
