package com.qq.e.v2.plugin.web.module;

import android.content.Intent;
import android.net.Uri;

import com.qq.e.v2.plugin.web.PluginWebView;

import org.json.JSONObject;

/** Opens the URL that the page gives in the app that views it, by MIME type where there is one. */
abstract class ViewUrlModule extends PluginModule {

  private final String mimeType;

  ViewUrlModule(String name, String mimeType) {
    super(name);
    this.mimeType = mimeType;
  }

  @Override
  public void handle(PluginWebView webView, String action, JSONObject data) throws Exception {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    // getString throws JSONException when "url" is missing, and then no intent is started.
    Uri uri = Uri.parse(data.getString("url"));
    // Android's setData clears any type already on the intent, so a type has to go in through
    // setDataAndType.
    if (mimeType == null) {
      intent.setData(uri);
    } else {
      intent.setDataAndType(uri, mimeType);
    }
    // When no app handles the URL, startActivity throws ActivityNotFoundException, which reaches
    // the caller.
    webView.getContext().startActivity(intent);
  }
}
