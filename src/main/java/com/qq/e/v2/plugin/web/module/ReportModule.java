/*
 * Base for page-driven reports. It takes the URL from the call's data and adds the host's posid,
 * sessionid and plugintype as query parameters. It then queues a GET on GDTADNetClient at Mid
 * priority and only logs the outcome.
 */
package com.qq.e.v2.plugin.web.module;

import com.qq.e.v2.net.GDTADNetClient;
import com.qq.e.v2.net.GDTADNetRequest;
import com.qq.e.v2.net.GDTPlainADNetRequest;
import com.qq.e.v2.plugin.web.PluginHost;
import com.qq.e.v2.plugin.web.PluginWebView;
import com.qq.e.v2.util.GDTLogger;

import org.json.JSONObject;

/** Sends the report URL that the page gives, with the host's placement, session and type. */
abstract class ReportModule extends PluginModule {

  ReportModule(String name) {
    super(name);
  }

  @Override
  public void handle(PluginWebView webView, String action, JSONObject data) throws Exception {
    // getString throws when url is missing, as does a null data; the bridge catches the exception
    // and no request is sent.
    final String url = data.getString("url");
    GDTPlainADNetRequest request = new GDTPlainADNetRequest(url, GDTADNetRequest.Method.GET, null,
        new GDTADNetRequest.ResultCallBack() {
          @Override
          public void onResult(Object obj) {
            GDTLogger.i(getName() + " report sent: " + url);
          }

          @Override
          public void onFailed(Exception e) {
            GDTLogger.w(getName() + " report failed: " + url, e);
          }
        });
    PluginHost host = webView.getHost();
    request.addPara("posid", host.getPlacementId());
    request.addPara("sessionid", host.getSessionId());
    request.addPara("plugintype", host.getType().name());
    // No retries: one attempt, and a failure is only logged.
    GDTADNetClient.getInstance().excute(request, GDTADNetClient.Priority.Mid);
  }
}
