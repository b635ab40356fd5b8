/*
 * Fetches one splash ad, shows its image in an embedded web view inside a caller's container, and
 * reports clicks and a single exposure. fetchAndShowIn checks the network and request-count
 * limits, sends the ad request and arms a load timeout. The response handler builds HTML for the
 * first ad and hands it to SplashUrlLoader on the main thread. The web view listener then moves
 * this view into the container and starts an exposure timer. State moves Init, Loading, Playing,
 * Finish. onExposureEnd and onLoadFailed each act only from the right state, so racing timers,
 * visibility changes and callbacks reach the listener once.
 */
package com.qq.e.v2.plugin.splash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.qq.e.splash.SplashAdListener;
import com.qq.e.splash.SplashAdView;
import com.qq.e.v2.managers.GDTADManager;
import com.qq.e.v2.managers.status.NetworkType;
import com.qq.e.v2.net.GDTADNetClient;
import com.qq.e.v2.net.GDTADNetRequest;
import com.qq.e.v2.net.GDTPlainADNetRequest;
import com.qq.e.v2.plugin.common.AdData;
import com.qq.e.v2.plugin.common.AdRequestHelper;
import com.qq.e.v2.plugin.common.AntiSpamTracker;
import com.qq.e.v2.plugin.common.PluginType;
import com.qq.e.v2.util.GDTLogger;

import java.util.List;

@SuppressLint("ViewConstructor")
public final class SplashAdPresenter extends SplashAdView
{

    /**
     * Builds the hidden view with default limits (two retries, 2000 ms load, 5000 ms exposure),
     * which fetchAndShowIn later replaces from config. It also creates the web view with its click
     * and load handlers and attaches the anti-spam tracker to it.
     */
    public SplashAdPresenter(Context context, String appId, final String placementId)
    {
    	
        super(context, appId, placementId);
        state = LoadState.Init;
        adData = null;
        maxRetries = 2;
        loadTimeout = 2000;
        exposureTimeout = 5000;
        isExposed = false;
        this.placementId = placementId;
        // Stays hidden until an ad has loaded; onAdLoaded makes it visible.
        setVisibility(View.GONE);
        setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The web view fills this view and is centred using lp from above; it is added last, after
        // its listeners and tracker are set.
        webView = new SplashADImgWebview(getContext());
        webView.setOnClickListener(new OnClickListener() {

        	public final void onClick(View v)
            {
                // The clicked flag lets only the first click of each fetch count; fetchAndShowIn
                // resets it.
                if(!clicked)
                {
                    // The click time is recorded before getAntiSpamInfo is read below.
                    antiSpamTracker.setClickTime(System.currentTimeMillis());
                    clicked = true;
                    GDTLogger.d("clicking ad");
                    // The comparison is case-sensitive, so only the exact text "cpc" takes the
                    // browser path.
                    boolean targetWeb = adData.getChargeType().equals("cpc");
                    GDTPlainADNetRequest clickRequest = new GDTPlainADNetRequest(adData.getClickUrl(), GDTADNetRequest.Method.GET, null, new GDTADNetRequest.ResultCallBack() {

                    	public final void onResult(Object obj) {
                        	  GDTLogger.i("click callback url success:");
                        }
                        public final void onFailed(Exception e)
                        {
                            GDTLogger.w("click calback failed", e);
                        }
                    });
                    // A failure to build anti-spam info is only logged; the click is still opened
                    // or reported without it.
                    try
                    {
                        AdRequestHelper.addAntiSpamInfo(clickRequest, antiSpamTracker.getAntiSpamInfo());
                    }
                    catch(Exception e)
                    {
                        GDTLogger.d("Error: Exception ocurred when generate click anti spam info");
                    }
                    // CPC ads open the click URL in a browser, other ads report the click in the background
                    if(targetWeb)
                    {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        // The browser gets the request's URL as it stands after the anti-spam step
                        // above.
                        Uri uri = Uri.parse(clickRequest.getUrlWithParas());
                        intent.setData(uri);
                        getContext().startActivity(intent);
                    } else
                    {

                        // The callback only logs the outcome; a failed click report is not retried
                        // here.
                        GDTADNetClient.getInstance().excute(clickRequest, GDTADNetClient.Priority.High);
                    }
                }
            }

        });
        webView.setListener(new SplashADImgWebview.Listener() {

        	public final void onAdLoaded()
            {
            	
                // Load time counts from the moment the ad request was sent, and it is stored under
                // the current network type's name.
                long loadTime = System.currentTimeMillis() - requestStartTime;
                requestCounter.recordLoadTime(GDTADManager.getInstance().getDeviceStatus().getNetworkType().name(), loadTime);
                // A load that arrives after a timeout or failure (state already Finish) is
                // ignored, so the ad is never shown late.
                if(state == LoadState.Loading)
                {
                    // The ad is placed only if both the container and its window are visible;
                    // otherwise the load counts as failure code 1.
                    if(container.getVisibility() == View.VISIBLE && container.getWindowVisibility() == View.VISIBLE)
                    {
                        GDTLogger.d("Splash_Container_size:" + container.getWidth() + "X" + container.getHeight());
                        // Clearing the container first leaves the ad as its only child.
                        container.removeAllViews();
                        ViewParent parent = getParent();
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                        lp.setMargins(0, 0, 0, 0);
                        if(container == null)
                            GDTLogger.e("Splash Container should not be null");
                        // There are three cases. If this view is unattached, it is added with the
                        // centred full-size params. If it is already in the container, it is just
                        // made visible. If it sits in another ViewGroup, it is moved over.
                        if(parent == null)
                        {
                            container.addView(SplashAdPresenter.this, lp);
                        } else
                        if(parent == container)
                            setVisibility(View.VISIBLE);
                        else
                        if(parent instanceof ViewGroup)
                        {
                            ((ViewGroup)parent).removeView(SplashAdPresenter.this);
                            container.addView(SplashAdPresenter.this);
                        } else
                        {
                            GDTLogger.e("Splash adview's parent is not a viewgroup");
                        }
                        // Playing state and this start time open the exposure window; playDuration
                        // in onExposureEnd is measured from here.
                        state = LoadState.Playing;
                        playStartTime = System.currentTimeMillis();
                        antiSpamTracker.setStartTime(playStartTime);
                        setVisibility(View.VISIBLE);
                        // After exposureTimeout ms (5000 by default, or the spl_exptime value) the
                        // exposure ends on its own, unless a close or a visibility change ended it
                        // first.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            public final void run()
                            {
                                onExposureEnd();
                            }
                        }, exposureTimeout);
                        if(adListener != null)
                            adListener.onAdPresent();
                    } else
                    {
                        onLoadFailed(1);
                    }
                }
            }

            public final void onAdLoadFailed()
            {
                // Web view load failures use the same code 1 as request failures and timeouts.
                onLoadFailed(1);
            }

            public final void onAdClosed()
            {
                // A close from the web view ends the exposure the same way the timer does.
                onExposureEnd();
            }
            public final void onAdClicked()
            {
                // Same handling as the click listener above, and it shares the clicked flag, so a
                // tap seen by both paths counts once.
                if(!clicked)
                {
                    antiSpamTracker.setClickTime(System.currentTimeMillis());
                    clicked = true;
                    GDTLogger.d("clicking ad");
                    boolean targetWeb = adData.getChargeType().equals("cpc");
                    GDTPlainADNetRequest clickRequest = new GDTPlainADNetRequest(adData.getClickUrl(), GDTADNetRequest.Method.GET, null, new GDTADNetRequest.ResultCallBack() {

                    	public final void onResult(Object obj)
                        {
                    		GDTLogger.i("click callback url success");
                        }

                        public final void onFailed(Exception e)
                        {
                            GDTLogger.w("click calback failed", e);
                        }

                    });
                    try
                    {
                        AdRequestHelper.addAntiSpamInfo(clickRequest, antiSpamTracker.getAntiSpamInfo());
                    }
                    catch(Exception e)
                    {
                        GDTLogger.d("Error: Exception ocurred when generate click anti spam info");
                    }
                    if(targetWeb)
                    {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(clickRequest.getUrlWithParas());
                        intent.setData(uri);
                        getContext().startActivity(intent);
                    } else
                    {

                        GDTADNetClient.getInstance().excute(clickRequest, GDTADNetClient.Priority.High);

                    }
                }
            }

        });
        antiSpamTracker = new AntiSpamTracker();
        antiSpamTracker.attachView(webView);
        requestCounter = new SplashRequestCounter(getContext());
        addView(webView, lp);
    }

    /**
     * Only a Playing state moves to Finish, so whichever of the timer, a close or a visibility
     * change comes first wins, and the rest are no-ops. The exposure report is sent at most once
     * per fetch and carries the play time and a running count. The listener then gets
     * onAdDismissed, and this view is taken out of its parent.
     */
    final void onExposureEnd()
    {
        if(state == LoadState.Playing)
        {
            state = LoadState.Finish;
            // For example, play started at 10000 ms and now is 13200 ms, which gives playDuration
            // 3200.
            playDuration = System.currentTimeMillis() - playStartTime;
            GDTLogger.d("playTime = " + playDuration);
            if(!isExposed)
            {
                isExposed = true;
                if(adData != null)
                {
                    // exposureCount is static, so it counts exposures across all presenters in the
                    // process: the first report sends 1, the next 2.
                    exposureCount++;
                    GDTLogger.d("exposureing:" + exposureCount);
                    
                    GDTPlainADNetRequest request = new GDTPlainADNetRequest(adData.getExposureUrl(), GDTADNetRequest.Method.GET, null, new GDTADNetRequest.ResultCallBack() {

                    	public final void onResult(Object obj)
                        {
                            GDTLogger.i("exposure:");
                        }

                        public final void onFailed(Exception e)
                        {
                            GDTLogger.w("exposure request failed", e);
                        }

                    });
                    AdRequestHelper.addExposureInfo(request, playDuration, exposureCount);
                    GDTADNetClient.getInstance().excute(request, GDTADNetClient.Priority.High);
                }
            }
            if(adListener != null)
                adListener.onAdDismissed();
            // The parent is cast to ViewGroup; any callback that follows removal sees Finish and
            // does nothing.
            ViewParent parent = getParent();
            if(parent != null)
                ((ViewGroup)parent).removeView(this);
        }
    }

    /**
     * Failure is reported once. Whichever of the timeout, request failure or load failure posts
     * first sets Finish and calls onAdFailed; later posts see Finish and are dropped. Code 1 marks
     * load failures, and code 2 a refusal by the network or request-count checks.
     */
    final void onLoadFailed(final int errCode)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            public final void run()
            {
                if(state != LoadState.Finish)
                {
                    state = LoadState.Finish;
                    if(adListener != null)
                        adListener.onAdFailed(errCode);
                }
            }
        });
    }

	/**
	 * Runs the pre-checks, resets the per-fetch state, sends the ad request and arms the load
	 * timeout.
	 */
	public final void fetchAndShowIn(ViewGroup viewGroup)
    {
        int connConfig = GDTADManager.getInstance().getSM().getInteger("spl_conn");
        NetworkType currentNetwork = GDTADManager.getInstance().getDeviceStatus().getNetworkType();
        // spl_conn is used as a bit mask of allowed networks. For example, a mask of 6 with a
        // network value of 2 gives 2 and passes, while a value of 1 gives 0 and fails with code 2.
        if((connConfig & currentNetwork.getPermValue()) <= 0)
        {
            onLoadFailed(2);
        } else
        {
            int currentRequestCount = requestCounter.countRequest();
            GDTLogger.d("request count: " + currentRequestCount);
            int allowMaxCount = GDTADManager.getInstance().getSM().getInteger("spl_maxrn");
            boolean overRequestLimit = false;
            // A spl_maxrn of Integer.MAX_VALUE means no limit. Otherwise, with a limit of 5,
            // counts up to 5 pass and a count of 6 fails with code 2.
            if(allowMaxCount != Integer.MAX_VALUE)
            {
                if(currentRequestCount > allowMaxCount)
                    overRequestLimit = true;
                else
                    overRequestLimit = false;
            }
            if(overRequestLimit)
                onLoadFailed(2);
            else
            {
                // The container is kept for onAdLoaded, which places the ad in it.
                container = viewGroup;
                // Config values override the constructor defaults on every fetch.
                loadTimeout = GDTADManager.getInstance().getSM().getInteger("spl_ltime");
                exposureTimeout = GDTADManager.getInstance().getSM().getInteger("spl_exptime");
                state = LoadState.Init;
                // Resetting both flags lets a new fetch on the same presenter count a fresh click
                // and a fresh exposure.
                clicked = false;
                isExposed = false;
                state = LoadState.Loading;
                GDTPlainADNetRequest request = new GDTPlainADNetRequest("http://mi.gdt.qq.com/gdt_mview.fcg", GDTADNetRequest.Method.GET, null, new GDTADNetRequest.ResultCallBack() {
                	
                	public final void onResult(Object obj)
                    {
                        // A null or empty ad list leaves state at Loading, so only the load
                        // timeout ends the attempt.
                        List<AdData> adDatas = AdRequestHelper.parseAdList(obj);
                    
                        if(adDatas != null && !adDatas.isEmpty())
                        {
                        	// Only the first ad in the list is used.
                        	adData = adDatas.get(0);
                        	String imagePath = (String)adData.getExtras().get("img_path");
                        	
                            // The image path is HTML-escaped before going into the src attribute;
                            // a missing path is written as the text null.
                            final String html = "<body style='width:100%;height:100%;margin:0;border:0;padding:0;'>"
                            + "<img id='mimg' style='border:0;margin:0;padding:0;display:block;"
                            + "border:none;outline:none;-webkit-touch-callout:none;'"
                            + " src='"+(imagePath == null ? "null" : TextUtils.htmlEncode(imagePath))+"'/>"
                            + "</body>";
                            // Posted to the main looper because an Android web view must be driven
                            // from the UI thread.
                            new Handler(Looper.getMainLooper()).post(new SplashUrlLoader(SplashAdPresenter.this, html));
                        }
                    }

                    public final void onFailed(Exception e)
                    {
                    	GDTLogger.e("Splash Ad request failed", e);
                        onLoadFailed(1);
                    }

                });
                try
                {
                    // Parameters are added before the start time is taken, so the recorded load
                    // time starts at the send.
                    AdRequestHelper.addAdRequestParams(request, GDTADManager.getInstance(), placementId, maxRetries, PluginType.SPLASH);
                    requestStartTime = System.currentTimeMillis();
                    GDTADNetClient.getInstance().excute(request, GDTADNetClient.Priority.High, 2);
                }
                catch(Exception e)
                {
                	GDTLogger.d("Error: Exception ocurred when fetching ad");
                	onLoadFailed(1);
                }
                // Armed even if sending threw; it fails the fetch only if state is still Loading
                // after loadTimeout ms.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public final void run()
                    {
                        if(state == LoadState.Loading)
                        	onLoadFailed(1);
                    }

                }, loadTimeout);
            }
        }
    }

    public final SplashAdListener getAdListener()
    {
        return adListener;
    }

    protected final void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Hiding this view while it plays ends the exposure early; in any other state onExposureEnd
     * does nothing.
     */
    protected final void onVisibilityChanged(View changedView, int visibility)
    {
        GDTLogger.d("Visibility changing: " + visibility);
        if(visibility == View.GONE
        		|| visibility == View.INVISIBLE)
        {
            onExposureEnd();
        }
    }

    /**
     * Hiding the window is treated the same way as hiding the view.
     */
    protected final void onWindowVisibilityChanged(int visibility)
    {
        super.onWindowVisibilityChanged(visibility);
        GDTLogger.d("Window Visibility changing: " + visibility);
        if(visibility == View.GONE
        		|| visibility == View.INVISIBLE)
        {
            onExposureEnd();
        }
    }

    public final void setAdListener(SplashAdListener listener)
    {
        adListener = listener;
    }

    LoadState state;
    /**
     * Set from the first ad of a response; click handling and the exposure report read their URLs
     * from it.
     */
    AdData adData;
    SplashADImgWebview webView;
    private ViewGroup container;
    private SplashAdListener adListener;
    private long playStartTime;
    private long playDuration;
    private int maxRetries;
    private int loadTimeout;
    private int exposureTimeout;
    private long requestStartTime;
    private boolean clicked;
    private boolean isExposed;
    SplashRequestCounter requestCounter;
    final String placementId;
    private AntiSpamTracker antiSpamTracker;
    private static int exposureCount = 0;

	/**
	 * Init comes before a fetch, Loading runs from the request until the ad shows or fails,
	 * Playing lasts while the ad is shown, and Finish holds until the next fetch.
	 */
	enum LoadState {
        Init, Loading, Playing, Finish
    }
}
