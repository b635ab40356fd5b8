/*
 * Answers a page's viewport call by sending back the web view's current width and height as a
 * "viewport" command over the view's bridge. One shared instance is created at class load and
 * returned by getInstance.
 */
package com.qq.e.v2.plugin.web.module;

import com.qq.e.v2.plugin.web.PluginWebView;
import com.qq.e.v2.plugin.web.command.PluginCommand;

import org.json.JSONObject;

/** Answers the page with the web view's width and height, as a "viewport" command. */
public final class ViewportModule extends PluginModule {

  private static final ViewportModule INSTANCE = new ViewportModule();

  private ViewportModule() {
    super("viewport");
  }

  public static ViewportModule getInstance() {
    return INSTANCE;
  }

  @Override
  public void handle(PluginWebView webView, String action, JSONObject data) throws Exception {
    // Action and data are ignored, and the sizes are the view's laid-out pixels, so before layout
    // both are 0.
    JSONObject viewport = new JSONObject().put("width", webView.getWidth()).put("height", webView.getHeight());
    webView.getBridge().sendCommand(new PluginCommand("viewport", viewport));
  }
}
