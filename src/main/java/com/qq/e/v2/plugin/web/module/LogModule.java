/*
 * The "log" module writes the page's message field to the debug log, whatever the action.
 */
package com.qq.e.v2.plugin.web.module;

import com.qq.e.v2.plugin.web.PluginWebView;
import com.qq.e.v2.util.GDTLogger;

import org.json.JSONObject;

/** Logs the page's message. */
public final class LogModule extends PluginModule {

  private static final LogModule INSTANCE = new LogModule();

  private LogModule() {
    super("log");
  }

  public static LogModule getInstance() {
    return INSTANCE;
  }

  @Override
  public void handle(PluginWebView webView, String action, JSONObject data) {
    // A call without data leaves data null, so this throws NullPointerException, which the bridge
    // catches and logs.
    GDTLogger.d("page: " + data.optString("message"));
  }
}
