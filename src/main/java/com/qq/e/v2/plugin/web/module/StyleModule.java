/*
 * The "style" module sets the web view's background to a colour that the page gives.
 */
package com.qq.e.v2.plugin.web.module;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.v2.plugin.web.PluginWebView;

import org.json.JSONObject;

/** Sets the web view's background to the colour that the page gives, such as "#272727". */
public final class StyleModule extends PluginModule {

  private static final StyleModule INSTANCE = new StyleModule();

  private StyleModule() {
    super("style");
  }

  public static StyleModule getInstance() {
    return INSTANCE;
  }

  @Override
  public void handle(final PluginWebView webView, String action, JSONObject data) throws Exception {
    // Parsed on the bridge's thread before posting, so a missing or unparsable colour throws to
    // the bridge and nothing changes; Color.parseColor accepts #RRGGBB, #AARRGGBB and some colour
    // names.
    final int color = Color.parseColor(data.getString("backgroundColor"));
    // Only the view change itself runs on the main thread.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        webView.setBackgroundColor(color);
      }
    });
  }
}
