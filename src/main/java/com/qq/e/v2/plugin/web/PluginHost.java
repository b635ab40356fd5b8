package com.qq.e.v2.plugin.web;

import com.qq.e.v2.plugin.common.PluginType;

/** The view that hosts a plugin web view: whose placement and session the page works for. */
public interface PluginHost {
  String getSessionId();

  String getPlacementId();

  /**
   * Its name is sent as the plugintype of reports.
   */
  PluginType getType();
}
