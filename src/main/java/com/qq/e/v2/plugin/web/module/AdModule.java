package com.qq.e.v2.plugin.web.module;

import com.qq.e.v2.plugin.web.PluginWebView;
import com.qq.e.v2.plugin.web.event.PluginEventListener;
import com.qq.e.v2.plugin.web.event.PluginLifeEvent;

import org.json.JSONObject;

/** Turns the page's lifecycle calls (the action names the step) into events for the web view's listener. */
public final class AdModule extends PluginModule {

  private static final AdModule INSTANCE = new AdModule();

  private AdModule() {
    super("ad");
  }

  public static AdModule getInstance() {
    return INSTANCE;
  }

  @Override
  public void handle(PluginWebView webView, String action, JSONObject data) {
    PluginEventListener listener = webView.getEventListener();
    if (listener != null) {
      // An unknown or empty action throws IllegalArgumentException, which the bridge logs. data
      // may be null.
      listener.onADLifeEvent(new PluginLifeEvent(PluginLifeEvent.Type.valueOf(action), data));
    }
  }
}
