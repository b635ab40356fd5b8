/*
 * Hosts one feeds ad page built from ad data the caller supplies, shown in a FeedsWebView that
 * measures its own height. The constructor only wires up the web view, its ten bridge modules and
 * the focus rules. loadAd(JSONObject) later picks the background colour and loads an address that
 * carries the style ID, the exposure time and the JSON ad data. Page lifecycle events come back
 * through onADLifeEvent, which forwards only ADReady to the ReadyCallback. release() swaps the
 * page for a static placeholder.
 */
package com.qq.e.v2.plugin.feedsad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.feedsad.FeedsADSetting;
import com.qq.e.v2.managers.GDTADManager;
import com.qq.e.v2.managers.setting.SM;
import com.qq.e.v2.plugin.common.PluginType;
import com.qq.e.v2.plugin.feeds.FeedsWebView;
import com.qq.e.v2.plugin.web.event.PluginEventListener;
import com.qq.e.v2.plugin.web.event.PluginLifeEvent;
import com.qq.e.v2.plugin.web.command.PluginCommand;
import com.qq.e.v2.plugin.web.PluginHost;
import com.qq.e.v2.plugin.web.PluginWebView;
import com.qq.e.v2.plugin.web.module.ImageModule;
import com.qq.e.v2.plugin.web.module.ScrollModule;
import com.qq.e.v2.plugin.web.module.VideoModule;
import com.qq.e.v2.plugin.web.module.PluginModule;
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

import org.json.JSONObject;

@SuppressLint({"SetJavaScriptEnabled", "ViewConstructor"})
public final class FeedsADView extends FrameLayout implements
    PluginEventListener,
    PluginHost {

  // Called on every ADReady event from the page; nothing clears it, so repeated ready events call
  // it again each time.
  public interface ReadyCallback {
    void onReady();
  }

  private final static int LIGHT_BACKGROUND = Color.argb(0xFF, 0xF8, 0xF8, 0xF1);
  private final static int DARK_BACKGROUND = Color.argb(0xFF, 0x27, 0x27, 0x27);

  private final String placementId;
  private final String sessionId;
  private final FeedsADSetting setting;
  private final PluginWebView webView;
  // May be null, in which case ready events are only logged.
  private final ReadyCallback readyCallback;

  // Unlike FeedsView, nothing here is written to SM and no colour is set; style and background are
  // both read from the setting in loadAd.
  public FeedsADView(Context context, FeedsADSetting fs, String deviceSn, final String placementId, String sessionId, ReadyCallback callback) {
    super(context);
    this.placementId = placementId;
    this.sessionId = sessionId;
    this.setting = fs;
    this.readyCallback = callback;

    webView = new FeedsWebView(getContext(), this);

    webView.initialize();

    webView.getSettings().setJavaScriptEnabled(true);

    webView.setEventListener(this);
    // Same module list as FeedsView, without ViewportModule.
    webView.setModules(new ArrayList<PluginModule>() {
      {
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
    setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);


    webView.setPadding(0, 0, 0, 0);

    final FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    );
    adLayoutParams.setMargins(0, 0, 0, 0);
    addView(webView, adLayoutParams);

  }

  // The base comes from the SM entry feedsADURL2, and the style ID from the setting directly
  // rather than from SM. data must be non-null: its JSON text is URL-encoded into addata, so
  // {"a":1} becomes &addata=%7B%22a%22%3A1%7D.
  private StringBuilder buildUrl(JSONObject data) {
    SM sm = GDTADManager.getInstance().getSM();
    String feedsADURL = sm.getString("feedsADURL2");
    StringBuilder feedsAd = new StringBuilder(feedsADURL);
    feedsAd.append("#posid=").append(placementId);
    String feedsStyleID = setting.getStyleID();
    if (!StringUtil.isEmpty(feedsStyleID)) {
      try {
        feedsAd.append("&styleid=" + URLEncoder.encode(feedsStyleID, "UTF-8"));
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
    }
    // Added only when positive, as in FeedsView.
    int feedsADExposureTime = sm.getInteger("feedsADExposureTime");
    if (feedsADExposureTime > 0) {
      feedsAd.append("&exposuretime=").append(feedsADExposureTime);
    }

    try {
      feedsAd.append("&addata=" + URLEncoder.encode(data.toString(), "UTF-8"));
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    return feedsAd;
  }

  @Override
  public String getSessionId() {
    return sessionId;
  }

  // Overrides the colour set in loadAd until the next loadAd call sets it again.
  public void applyBackgroundColor(int backgroundColor) {
    webView.setBackgroundColor(backgroundColor);
  }

  @Override
  public void onADLifeEvent(PluginLifeEvent event) {
    GDTLogger.d("ADLifeEvent:" + event.toString());

    // Only ADReady has an effect; the failure and success types reach the end of the switch with
    // no action, so failures are never passed to the caller here.
    switch (event.getType()) {
      case ADReady:
        if (readyCallback != null) {
          readyCallback.onReady();
        }
        break;
      case ADLoadFail:
      case ResourceLoadFail:
      case ADLoadSucc:
    }
  }

  public void updateStyleID(String styleID) {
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

  // The background is set before the URL is loaded, so the page starts with the right colour.
  public void loadAd(JSONObject param) {
    // setting must be non-null here, because getStyleID is called outside the try. Dark only when
    // the style ID contains alpha0d6.
    int backgroundColor = LIGHT_BACKGROUND;
    if (!StringUtil.isEmpty(setting.getStyleID()) && setting.getStyleID().contains("alpha0d6")) {
      backgroundColor = DARK_BACKGROUND;
    }

    // A returned colour replaces the style-based choice; any Throwable keeps that choice.
    try {
      backgroundColor  = setting.getAdBackGroundColor();
    } catch (Throwable ignored) {

    }

    webView.setBackgroundColor(backgroundColor);

    webView.loadUrl(buildUrl(param).toString());
  }


  // Loads a static placeholder page in place of the ad; the web view stays attached, and a later
  // loadAd loads an ad into it again.
  public void release() {
    webView.loadData("<html><body>already freed</body></html>", "text/html", "UTF-8");
  }

}
