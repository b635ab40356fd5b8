package com.qq.e.example;

import static org.robolectric.Shadows.shadowOf;

import adserver.AdServerStandIn;
import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import com.qq.e.feeds.FeedsSetting;
import com.qq.e.feedsad.FeedsADSetting;
import com.qq.e.splash.SplashAdListener;
import com.qq.e.v2.plugin.feeds.FeedsLoadListener;
import com.qq.e.v2.plugin.feeds.FeedsView;
import com.qq.e.v2.plugin.feedsad.FeedsADView;
import com.qq.e.v2.plugin.splash.SplashAdPresenter;
import com.qq.e.v2.plugin.web.PluginBridge;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The example: the app's part with the three ad views, under Robolectric, against the ad server
 * stand-in. It plays the renderer (the splash page's page-finished call) and the feed pages (their
 * calls into the bridge). Not a test: the README runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class AdExample {

  @Test
  public void run() throws Exception {
    AdServerStandIn server = AdServerStandIn.start();
    server.addAd("splash-1", "cpm", "http://img.example.com/splash.png");
    // Ad views need their window to count as visible, which Host plays because Robolectric leaves
    // it out.
    Activity activity = Host.shownActivity();
    RelativeLayout container = new RelativeLayout(activity);
    activity.setContentView(container);

    // The splash ad: fetched and shown, clicked, then dismissed once spl_exptime has passed.
    SplashAdPresenter splash = new SplashAdPresenter(activity, "app-1", "splash-1");
    splash.setAdListener(new SplashAdListener() {
      public void onAdPresent() { print("splash onAdPresent"); }
      public void onAdDismissed() { print("splash onAdDismissed"); }
      public void onAdFailed(int errCode) { print("splash onAdFailed " + errCode); }
    });
    splash.fetchAndShowIn(container);
    WebView splashPage = (WebView) splash.getChildAt(0);
    // The page is loaded only after the ad request is answered. waitUntil keeps running the main
    // looper for up to 5 s until then.
    Host.waitUntil(() -> shadowOf(splashPage).getLastLoadDataWithBaseURL() != null);
    print("splash page: " + shadowOf(splashPage).getLastLoadDataWithBaseURL().data);
    // Robolectric renders nothing, so page-finished is called here by hand, and only then is the
    // ad shown.
    shadowOf(splashPage).getWebViewClient().onPageFinished(splashPage, "about:blank");
    print("splash shown in container: " + (splash.getParent() == container && splash.isShown()));
    splashPage.performClick();
    // Advancing the looper's clock by 5000 ms lets the exposure time pass, so the splash should
    // have left the container.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
    print("splash still in container: " + (splash.getParent() == container));
    // awaitRequests waits up to 5 s for each request. It gives back whatever came, even an empty
    // list.
    for (String path : new String[] {AdServerStandIn.AD_PATH, "/click", "/exposure"}) {
      print("ad server got " + path + " " + server.awaitRequests(path, 1));
    }

    // A feed ad: the page loaded, its lifecycle calls played, a style update sent.
    FeedsSetting setting = new FeedsSetting();
    // Style alpha0d6 gives the dark page background; the tests check it as 0xFF272727.
    setting.setStyleID("alpha0d6");
    FeedsView feeds = new FeedsView(activity, setting, "device-1", "feeds-1", "session-1");
    feeds.setListener(new FeedsLoadListener() {
      public void onReady() { print("feeds onReady"); }
      public void onFail() { print("feeds onFail"); }
      public void onLoaded() { print("feeds onLoaded, suggested position " + feeds.getSuggestedPosition()); }
    });
    container.addView(feeds);
    feeds.load();
    WebView feedsPage = (WebView) feeds.getChildAt(0);
    print("feeds page: " + shadowOf(feedsPage).getLastLoadedUrl());
    PluginBridge bridge = (PluginBridge) shadowOf(feedsPage).getJavascriptInterface("GDTBridge");
    // Page calls go straight into the bridge as JSON. suggestadposition 3 becomes
    // getSuggestedPosition() in onLoaded.
    bridge.invoke("{\"module\":\"ad\",\"action\":\"ADLoadSucc\",\"data\":{\"suggestadposition\":3}}");
    bridge.invoke("{\"module\":\"ad\",\"action\":\"ADReady\"}");
    feeds.updateStyleID("alpha0d6-2");
    // Commands are evaluated through the main looper, so it is idled before the last one is read.
    shadowOf(Looper.getMainLooper()).idle();
    print("feeds command: " + shadowOf(feedsPage).getLastEvaluatedJavascript());

    // A feed ad with the app's data, until the page is ready.
    FeedsADView feedsAd = new FeedsADView(activity, new FeedsADSetting(), "device-1", "feeds-2", "session-2",
        () -> print("feeds ad onReady"));
    // The app's data goes into the page URL, form-encoded, as addata.
    feedsAd.loadAd(new JSONObject().put("title", "An ad"));
    WebView feedsAdPage = (WebView) feedsAd.getChildAt(0);
    print("feeds ad page: " + shadowOf(feedsAdPage).getLastLoadedUrl());
    ((PluginBridge) shadowOf(feedsAdPage).getJavascriptInterface("GDTBridge"))
        .invoke("{\"module\":\"ad\",\"action\":\"ADReady\"}");
    server.stop();
  }

  static void print(String line) {
    // The prefix lets the example's lines be picked out of the test output.
    System.out.println("example: " + line);
  }
}
