package com.qq.e.v2.plugin.web;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.qq.e.v2.plugin.web.command.PluginCommand;
import com.qq.e.v2.plugin.web.module.PluginModule;
import com.qq.e.v2.util.GDTLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Joins the page and the web view. The page calls invoke with {"module":…, "action":…, "data":{…}},
 * which goes to the module of that name; commands go to the page's onPluginCommand({"name":…,
 * "param":…}).
 */
public final class PluginBridge {

  /** The bridge's name in the page. */
  static final String NAME = "GDTBridge";

  private final PluginWebView webView;
  private volatile Map<String, PluginModule> modules = new HashMap<String, PluginModule>();
  private volatile boolean modulesEnabled;

  PluginBridge(PluginWebView webView) {
    this.webView = webView;
  }

  void setModules(List<PluginModule> moduleList) {
    Map<String, PluginModule> byName = new HashMap<String, PluginModule>();
    for (PluginModule module : moduleList) {
      byName.put(module.getName(), module);
    }
    // Swaps in a whole new map, so invoke on the bridge thread never sees one half built.
    modules = byName;
  }

  void setModulesEnabled(boolean enabled) {
    modulesEnabled = enabled;
  }

  // Called by the page, on the bridge's thread.
  @JavascriptInterface
  public void invoke(String message) {
    try {
      JSONObject call = new JSONObject(message);
      PluginModule module = modules.get(call.optString("module"));
      // Calls that come before setModulesEnabled(true), or that name an unknown module, are logged
      // and dropped.
      if (!modulesEnabled || module == null) {
        GDTLogger.d("page call not handled: " + message);
        return;
      }
      module.handle(webView, call.optString("action"), call.optJSONObject("data"));
    } catch (Exception e) {
      GDTLogger.e("page call failed: " + message, e);
    }
  }

  public void sendCommand(PluginCommand command) {
    // The command's JSON is inlined as a literal argument to the page function.
    final String script = "onPluginCommand(" + command.toJSON() + ")";
    // evaluateJavascript must run on the main thread, and sendCommand may be called from any
    // thread.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        webView.evaluateJavascript(script, null);
      }
    });
  }
}
