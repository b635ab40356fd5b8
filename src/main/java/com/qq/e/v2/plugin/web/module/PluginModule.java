package com.qq.e.v2.plugin.web.module;

import com.qq.e.v2.plugin.web.PluginWebView;

import org.json.JSONObject;

/** Handles the page's calls to one module, which the page names by getName(). */
public abstract class PluginModule {

  private final String name;

  /**
   * The name must be unique among a view's modules, or the later module of that name replaces the
   * earlier one.
   */
  protected PluginModule(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /** Called on the bridge's thread; data may be null. */
  public abstract void handle(PluginWebView webView, String action, JSONObject data) throws Exception;
}
