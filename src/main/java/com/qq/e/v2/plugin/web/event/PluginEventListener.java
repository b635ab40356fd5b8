/*
 * Receives the ad page's lifecycle events that AdModule forwards from a PluginWebView.
 */
package com.qq.e.v2.plugin.web.event;

public interface PluginEventListener {
  void onADLifeEvent(PluginLifeEvent event);
}
