/*
 * The "scroll" module moves the web view to the x and y that the page gives.
 */
package com.qq.e.v2.plugin.web.module;

import android.os.Handler;
import android.os.Looper;

import com.qq.e.v2.plugin.web.PluginWebView;

import org.json.JSONObject;

/** Scrolls the web view to the position that the page gives. */
public final class ScrollModule extends PluginModule {

  private static final ScrollModule INSTANCE = new ScrollModule();

  private ScrollModule() {
    super("scroll");
  }

  public static ScrollModule getInstance() {
    return INSTANCE;
  }

  @Override
  public void handle(final PluginWebView webView, String action, final JSONObject data) {
    // Posted to the main thread because the bridge calls modules on its own thread, and views must
    // be changed on the main one.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        // A missing x or y defaults to 0, scrolling to the edge on that axis.
        webView.scrollTo(data.optInt("x"), data.optInt("y"));
      }
    });
  }
}
