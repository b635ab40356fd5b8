package com.qq.e.v2.plugin.feeds;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServerStandIn;
import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.qq.e.example.Host;
import com.qq.e.feeds.FeedsSetting;
import com.qq.e.feedsad.FeedsADSetting;
import com.qq.e.v2.plugin.feedsad.FeedsADView;
import com.qq.e.v2.plugin.web.PluginBridge;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class FeedsViewTest {

  /**
   * Listener calls in arrival order, as "ready", "fail" or "loaded N", where N is the suggested
   * position.
   */
  private final List<String> events = new ArrayList<>();
  private Activity activity;

  @Before
  public void setUp() {
    activity = Host.shownActivity();
  }

  private FeedsView feeds(String placementId, String styleId) {
    FeedsSetting setting = new FeedsSetting();
    setting.setStyleID(styleId);
    FeedsView view = new FeedsView(activity, setting, "device-1", placementId, "session-1");
    view.setListener(new FeedsLoadListener() {
      public void onReady() { events.add("ready"); }
      public void onFail() { events.add("fail"); }
      // The position is read when onLoaded fires, so "loaded 3" shows that ADLoadSucc's
      // suggestadposition was stored before the listener ran.
      public void onLoaded() { events.add("loaded " + view.getSuggestedPosition()); }
    });
    return view;
  }

  private static WebView page(ViewGroup view) {
    return (WebView) view.getChildAt(0);
  }

  /**
   * The data text is pasted in unquoted, so callers pass raw JSON such as "null" or "{}".
   */
  private static void call(ViewGroup view, String module, String action, String data) {
    ((PluginBridge) shadowOf(page(view)).getJavascriptInterface("GDTBridge"))
        .invoke("{\"module\":\"" + module + "\",\"action\":\"" + action + "\",\"data\":" + data + "}");
  }

  private static String lastCommand(ViewGroup view) {
    // Runs the main looper's queued tasks first, so a command sent from the view has reached the
    // page before the last script is read.
    shadowOf(Looper.getMainLooper()).idle();
    return shadowOf(page(view)).getLastEvaluatedJavascript();
  }

  @Test
  public void loadsThePageWithItsPlacementsStyleAndBackground() {
    FeedsView dark = feeds("feeds-dark", "alpha0d6");
    FeedsView plain = feeds("feeds-plain", null);
    dark.load();
    plain.load();
    FeedsSetting blue = new FeedsSetting();
    blue.setAdBackGroundColor(Color.BLUE);

    // With no style, the styleid parameter is left out, and exposuretime=1000 appears either way.
    String url = "http://mi.gdt.qq.com/feeds.html#posid=";
    assertEquals(url + "feeds-dark&styleid=alpha0d6&exposuretime=1000", shadowOf(page(dark)).getLastLoadedUrl());
    assertEquals(url + "feeds-plain&exposuretime=1000", shadowOf(page(plain)).getLastLoadedUrl());
    // The expected backgrounds are dark grey 0x272727 for style alpha0d6 and 0xF8F8F1 with no
    // style, while a colour given in the setting wins.
    assertEquals(Color.argb(0xFF, 0x27, 0x27, 0x27), shadowOf(page(dark)).getBackgroundColor());
    assertEquals(Color.argb(0xFF, 0xF8, 0xF8, 0xF1), shadowOf(page(plain)).getBackgroundColor());
    // This view is never loaded, so its colour must already be set when it is constructed.
    assertEquals(Color.BLUE, shadowOf(page(new FeedsView(activity, blue, "device-1", "feeds-blue", "s"))).getBackgroundColor());
  }

  @Test
  public void pageLifecycleGivesLoadedThenReadyOnce() {
    FeedsView view = feeds("feeds-1", "s");
    view.load();
    call(view, "ad", "ADLoadSucc", "{\"suggestadposition\":3}");
    // A second ADReady and a late ADLoadFail must add nothing after "ready".
    for (String action : new String[] {"ADReady", "ADReady", "ADLoadFail"}) {
      call(view, "ad", action, "null");
    }

    assertEquals(List.of("loaded 3", "ready"), events);
  }

  @Test
  public void failCallOrSilenceGivesFailOnce() {
    FeedsView failed = feeds("feeds-1", "s");
    failed.load();
    // ResourceLoadFail counts as a failure, and the ADReady that follows must not add "ready".
    call(failed, "ad", "ResourceLoadFail", "null");
    call(failed, "ad", "ADReady", "null");
    FeedsView silent = feeds("feeds-1", "s");
    silent.load();
    // This third view has no listener, so whatever it reports cannot reach events.
    new FeedsView(activity, new FeedsSetting(), "device-1", "feeds-1", "s").load();
    // After 15 s with no call, the silent view must have reported "fail", and its ADReady
    // afterwards must add nothing: one "fail" per view.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15000));
    call(silent, "ad", "ADReady", "null");

    assertEquals(List.of("fail", "fail"), events);
  }

  @Test
  public void commandsReachThePage() {
    FeedsView view = feeds("feeds-1", "s");
    // Commands reach the page without load() and arrive as onPluginCommand with a param only when
    // one is given.
    view.updateStyleID("s2");
    assertEquals("onPluginCommand({\"name\":\"updateStyleID\",\"param\":\"s2\"})", lastCommand(view));
    view.onScrollIn();
    assertEquals("onPluginCommand({\"name\":\"onScrollIn\"})", lastCommand(view));
    view.applyBackgroundColor(Color.RED);
    assertEquals(Color.RED, shadowOf(page(view)).getBackgroundColor());
    view.showAlreadyFreed();
    // The freed notice is loaded as inline data rather than a URL, so it is read through
    // getLastLoadData.
    assertEquals("<html><body>already freed</body></html>", shadowOf(page(view)).getLastLoadData().data);
  }

  @Test
  public void feedsAdViewLoadsTheAppsDataAndTellsReady() throws Exception {
    FeedsADSetting setting = new FeedsADSetting();
    setting.setStyleID("alpha0d6");
    FeedsADView view = new FeedsADView(activity, setting, "device-1", "feeds-2", "session-2", () -> events.add("ready"));
    view.loadAd(new JSONObject().put("title", "An ad"));
    call(view, "ad", "ADReady", "null");

    // The app's JSON is form-encoded into addata, so {"title":"An ad"} becomes
    // %7B%22title%22%3A%22An+ad%22%7D, with the space as "+".
    assertEquals("http://mi.gdt.qq.com/feedsad.html#posid=feeds-2&styleid=alpha0d6&exposuretime=1000"
        + "&addata=%7B%22title%22%3A%22An+ad%22%7D", shadowOf(page(view)).getLastLoadedUrl());
    assertEquals(List.of("ready"), events);
  }

  @Test
  @Config(qualifiers = "xhdpi")
  public void webViewHeightFollowsItsWidth() {
    FeedsWebView view = new FeedsWebView(activity, null);
    // At xhdpi the width is exactly 720 and the height is left unspecified, so the expected 701
    // can only come from the view's own width rule.
    view.measure(MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

    assertEquals(701, view.getMeasuredHeight());
  }

  @Test
  public void modulesReportOpenLinksAndAnswerTheViewport() throws Exception {
    AdServerStandIn server = AdServerStandIn.start();
    FeedsView view = feeds("feeds-3", "s");
    // The report keeps the URL's own ad=7 and gains posid, sessionid and plugintype, as checked
    // below.
    call(view, "click", "", "{\"url\":\"http://mi.gdt.qq.com/feeds_click?ad=7\"}");
    // The link call starts an activity with the URL as data, which getNextStartedActivity reads
    // back.
    call(view, "link", "", "{\"url\":\"http://example.com/landing\"}");
    page(view).setRight(320); // Robolectric's web view keeps no frame of its own: the test sets it
    // With left and top at 0, these bounds give a width of 320 and a height of 480.
    page(view).setBottom(480);
    call(view, "viewport", "", "{}");

    // Waits up to 5 s, and get(0) throws if no report came.
    Map<String, String> report = server.awaitRequests("/feeds_click", 1).get(0);
    // Stopped before the asserts, so a failing assertion still leaves the server shut.
    server.stop();
    assertEquals("7", report.get("ad"));
    assertEquals("feeds-3", report.get("posid"));
    assertEquals("session-1", report.get("sessionid"));
    assertEquals("FEEDS", report.get("plugintype"));
    assertEquals("http://example.com/landing", shadowOf(activity).getNextStartedActivity().getDataString());
    assertEquals("onPluginCommand({\"name\":\"viewport\",\"param\":{\"width\":320,\"height\":480}})", lastCommand(view));
  }
}
