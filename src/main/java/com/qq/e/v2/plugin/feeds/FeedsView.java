/*
 * Hosts one feeds ad page in a FeedsWebView and reports how its load ends to a FeedsLoadListener.
 * The constructor stores the style ID for the placement and sets up the web view with its bridge
 * modules, focus rules and a background colour. load() then builds the page address from SM values
 * and starts a 15-second timeout. Lifecycle events from the page arrive through onADLifeEvent,
 * which sets eventReceived, records the suggested position and calls the listener, clearing it
 * after ready or fail so later events and the timeout stay silent. updateStyleID and onScrollIn
 * push commands to the page through the web view's bridge.
 */
package com.qq.e.v2.plugin.feeds;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.feeds.FeedsSetting;
import com.qq.e.v2.managers.GDTADManager;
import com.qq.e.v2.managers.setting.SM;
import com.qq.e.v2.plugin.common.PluginType;
import com.qq.e.v2.plugin.web.event.PluginEventListener;
import com.qq.e.v2.plugin.web.event.PluginLifeEvent;
import com.qq.e.v2.plugin.web.command.PluginCommand;
import com.qq.e.v2.plugin.web.PluginHost;
import com.qq.e.v2.plugin.web.PluginWebView;
import com.qq.e.v2.plugin.web.module.ImageModule;
import com.qq.e.v2.plugin.web.module.ScrollModule;
import com.qq.e.v2.plugin.web.module.VideoModule;
import com.qq.e.v2.plugin.web.module.PluginModule;
import com.qq.e.v2.plugin.web.module.ViewportModule;
import com.qq.e.v2.plugin.web.module.LinkModule;
import com.qq.e.v2.plugin.web.module.StyleModule;
import com.qq.e.v2.plugin.web.module.TrackModule;
import com.qq.e.v2.plugin.web.module.LogModule;
import com.qq.e.v2.plugin.web.module.AdModule;
import com.qq.e.v2.plugin.web.module.ClickModule;
import com.qq.e.v2.plugin.web.module.ExposureModule;
import com.qq.e.v2.util.GDTLogger;
import com.qq.e.v2.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

@SuppressLint({"SetJavaScriptEnabled", "ViewConstructor"})
public final class FeedsView extends FrameLayout implements
    PluginEventListener,
    PluginHost {

  private final static int LIGHT_BACKGROUND = Color.argb(0xFF, 0xF8, 0xF8, 0xF1);
  private final static int DARK_BACKGROUND = Color.argb(0xFF, 0x27, 0x27, 0x27);

  private FeedsLoadListener listener;
  // Delay in milliseconds (15 s) before load() reports a failure if no lifecycle event has
  // arrived; nothing in this class changes it.
  private int timeoutMillis = 15000;
  // Set by every lifecycle event, including ADLoadSucc, and read by the timeout runnable on the
  // main thread; volatile makes the write visible there whatever thread delivers the event.
  private volatile boolean eventReceived = false;
  // Ad position suggested by the page in ADLoadSucc data; stays 0 until then, or when that data
  // lacks the key.
  private int suggestedPosition = 0;

  private String placementId;
  private String sessionId;
  private FeedsSetting feedsSetting;
  private PluginWebView webView;

  public FeedsView(Context context, FeedsSetting fs, String deviceSn, final String placementId, String sessionId) {
    super(context);
    this.placementId = placementId;
    this.sessionId = sessionId;
    this.feedsSetting = fs;

    // A null setting skips this; otherwise the style ID is written under the same key and
    // placement that buildUrl reads back with getStringForPlacement.
    if (feedsSetting != null) {
      SM sm = GDTADManager.getInstance().getSM();
      if (!StringUtil.isEmpty(feedsSetting.getStyleID())) {
        sm.setDEVCodeSetting("feedsStyleID", feedsSetting.getStyleID(), this.placementId);
      }
    }

    webView = new FeedsWebView(getContext(), this);

    webView.initialize();

    webView.getSettings().setJavaScriptEnabled(true);

    webView.setEventListener(this);
    // Eleven module singletons are registered, then setModulesEnabled turns them on.
    webView.setModules(new ArrayList<PluginModule>() {
      {
        add(ViewportModule.getInstance());
        add(ScrollModule.getInstance());
        add(AdModule.getInstance());
        add(ClickModule.getInstance());
        add(VideoModule.getInstance());
        add(ImageModule.getInstance());
        add(StyleModule.getInstance());
        add(LinkModule.getInstance());
        add(TrackModule.getInstance());
        add(ExposureModule.getInstance());
        add(LogModule.getInstance());
      }
    });
    webView.setModulesEnabled(true);
    webView.setVerticalScrollBarEnabled(false);
    webView.setHorizontalScrollBarEnabled(false);
    webView.setFocusableInTouchMode(false);
    webView.setFocusable(true);
    webView.setClickable(true);
    // The web view itself is focusable, but this frame keeps focus from reaching any descendant.
    setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

    webView.setPadding(0, 0, 0, 0);

    // Dark background only when the style ID contains alpha0d6; otherwise light.
    int backgroundColor = LIGHT_BACKGROUND;
    if (feedsSetting != null && !StringUtil.isEmpty(feedsSetting.getStyleID())
        && this.feedsSetting.getStyleID().contains("alpha0d6")) {
      backgroundColor = DARK_BACKGROUND;
    }

    // When getAdBackGroundColor returns, its value replaces the style-based choice; any Throwable,
    // including the NullPointerException from a null setting, leaves that choice in place.
    try {
      backgroundColor  = this.feedsSetting.getAdBackGroundColor();
    } catch (Throwable ignored) {

    }

    webView.setBackgroundColor(backgroundColor);
    // Full width; the height is set by FeedsWebView.onMeasure, which derives it from the width.
    FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    );
    adLayoutParams.setMargins(0, 0, 0, 0);
    addView(webView, adLayoutParams);

  }

  // Returns base + "#posid=" + placementId, then "&styleid=" (URL-encoded) if a style ID is stored
  // for the placement, then "&exposuretime=" when that integer is positive. For example placement
  // 7, style "a b" and exposure 3 give base#posid=7&styleid=a+b&exposuretime=3, with all
  // parameters in the fragment after '#'.
  private StringBuilder buildUrl() {
    SM sm = GDTADManager.getInstance().getSM();
    String feedsADURL = sm.getString("feedsADURL");
    StringBuilder feedsAd = new StringBuilder(feedsADURL);
    feedsAd.append("#posid=").append(placementId);
    String feedsStyleID = sm.getStringForPlacement("feedsStyleID", placementId);
    if (!StringUtil.isEmpty(feedsStyleID)) {

      try {
        feedsAd.append("&styleid=" + URLEncoder.encode(feedsStyleID, "UTF-8"));
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }

    }

    int feedsADExposureTime = sm.getInteger("feedsADExposureTime");

    if (feedsADExposureTime > 0) {
      feedsAd.append("&exposuretime=").append(feedsADExposureTime);
    }

    return feedsAd;
  }

  @Override
  public String getSessionId() {
    return sessionId;
  }

  // Replaces the colour chosen in the constructor; usable any time after construction.
  public void applyBackgroundColor(int backgroundColor) {
    webView.setBackgroundColor(backgroundColor);
  }

  public void setListener(FeedsLoadListener listener) {
    this.listener = listener;
  }

  @Override
  public void onADLifeEvent(PluginLifeEvent event) {
    GDTLogger.d("ADLifeEvent:" + event.toString());

    // Any event type counts, so once the page has reported anything the timeout in load() stays
    // silent.
    eventReceived = true;
    switch (event.getType()) {
      case ADReady:
        if (this.listener != null) {
          this.listener.onReady();
          this.listener = null;
        }
        break;
      case ADLoadFail:
      case ResourceLoadFail:
        if (this.listener != null) {
          this.listener.onFail();
          this.listener = null;
        }
        break;
      // Unlike ready and fail, this keeps the listener, so onLoaded can be followed by onReady or
      // onFail.
      case ADLoadSucc:
        if (event.getData() != null) {
          // A missing or non-numeric suggestadposition falls back to 0.
          suggestedPosition = event.getData().optInt("suggestadposition", 0);
        }
        if (this.listener != null) {
          this.listener.onLoaded();
        }

    }
  }

  public void updateStyleID(String styleID) {
    // Sends the new style ID to the page over the bridge; the value stored for the placement and
    // the background are left unchanged.
    webView.getBridge().sendCommand(new PluginCommand("updateStyleID", styleID));
  }

  @Override
  public String getPlacementId() {
    return this.placementId;
  }

  @Override
  public PluginType getType() {
    return PluginType.FEEDS;
  }

  // Call after setListener, so both the page's events and the timeout have a listener to report
  // to.
  public void load() {
    webView.loadUrl(buildUrl().toString());

    // Report a failure if no lifecycle event has arrived before the timeout.
    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
      @Override
      public void run() {
        // Like fail from the page, the timeout clears the listener, so only one of ready and fail fires.
        if (!eventReceived && listener != null) {
          listener.onFail();
          listener = null;
        }
      }
    }, timeoutMillis);
  }

  // Replaces the ad page with a static placeholder document.
  final void showAlreadyFreed() {
    webView.loadData("<html><body>already freed</body></html>", "text/html", "UTF-8");
  }

  public int getSuggestedPosition() {
    return suggestedPosition;
  }

  // Sends the onScrollIn command, with no argument, to the page over the bridge.
  public void onScrollIn() {
    webView.getBridge().sendCommand(new PluginCommand("onScrollIn"));
  }
}
