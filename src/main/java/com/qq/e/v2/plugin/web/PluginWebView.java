/*
 * A WebView tied to a PluginHost, whose page reaches Java through its own PluginBridge. initialize
 * registers that bridge under PluginBridge.NAME, so it must run before the page loads. setModules
 * and setModulesEnabled decide which page calls are handled. The event listener receives the
 * lifecycle events that modules such as AdModule forward.
 */
package com.qq.e.v2.plugin.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qq.e.v2.plugin.web.command.PluginCommand;
import com.qq.e.v2.plugin.web.event.PluginEventListener;
import com.qq.e.v2.plugin.web.module.PluginModule;

import java.util.List;

/** A web view whose page talks to its modules, and hears its commands, through a bridge. */
@SuppressLint("ViewConstructor")
public class PluginWebView extends WebView {

  private final PluginHost host;
  private final PluginBridge bridge;
  /**
   * volatile because modules read it on the bridge's thread while the app may set it on another.
   */
  private volatile PluginEventListener eventListener;

  public PluginWebView(Context context, PluginHost host) {
    super(context);
    this.host = host;
    this.bridge = new PluginBridge(this);
  }

  @SuppressLint("AddJavascriptInterface")
  public void initialize() {
    // Setting a WebViewClient keeps navigation inside this view rather than handing URLs to
    // another app.
    setWebViewClient(new WebViewClient());
    addJavascriptInterface(bridge, PluginBridge.NAME);
  }

  public PluginHost getHost() {
    return host;
  }

  public PluginEventListener getEventListener() {
    return eventListener;
  }

  public void setEventListener(PluginEventListener eventListener) {
    this.eventListener = eventListener;
  }

  public void setModules(List<PluginModule> modules) {
    bridge.setModules(modules);
  }

  public void setModulesEnabled(boolean enabled) {
    bridge.setModulesEnabled(enabled);
  }

  public PluginBridge getBridge() {
    return bridge;
  }

  public void onDrawFinished() {
    // The bridge posts the script to the main thread, so this may be called from any thread.
    bridge.sendCommand(new PluginCommand("onDrawFinished"));
  }
}
