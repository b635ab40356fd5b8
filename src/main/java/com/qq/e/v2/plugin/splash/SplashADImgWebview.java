/*
 * A WebView that renders the splash ad's HTML and relays four events to one listener: loaded, load
 * failed, touched, and closed by the page. A failure flag, reset by each loadContent, keeps
 * onPageFinished from reporting success after an error.
 */
package com.qq.e.v2.plugin.splash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Shows the splash ad's image page and tells its listener how the page fares. */
@SuppressLint("ViewConstructor")
public final class SplashADImgWebview extends WebView
{

    public interface Listener
    {
        void onAdLoaded();

        void onAdLoadFailed();

        void onAdClicked();

        void onAdClosed();
    }

    private Listener listener;
    /**
     * Set by any resource error during the current load.
     */
    private boolean loadFailed;

    public SplashADImgWebview(Context context)
    {
        super(context);
        setWebViewClient(new WebViewClient() {

            public void onPageFinished(WebView view, String url)
            {
                // A page whose image failed has been reported already
                if(listener != null && !loadFailed)
                    listener.onAdLoaded();
            }

            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
            {
                // Subresource errors arrive here too, so one failed image marks the whole page
                // failed, and the listener may hear onAdLoadFailed more than once.
                loadFailed = true;
                if(listener != null)
                    listener.onAdLoadFailed();
            }
        });
        setWebChromeClient(new WebChromeClient() {

            public void onCloseWindow(WebView window)
            {
                if(listener != null)
                    listener.onAdClosed();
            }
        });
    }

    /**
     * A null listener turns every report off, because each callback checks for it.
     */
    public void setListener(Listener listener)
    {
        this.listener = listener;
    }

    public void loadContent(String html)
    {
        // Reset first so that an error in earlier content does not suppress the new page's
        // onAdLoaded.
        loadFailed = false;
        loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event)
    {
        // Every finger lift counts as a click, including the end of a scroll; the event still
        // reaches the WebView.
        if(event.getAction() == MotionEvent.ACTION_UP && listener != null)
            listener.onAdClicked();
        return super.onTouchEvent(event);
    }
}
