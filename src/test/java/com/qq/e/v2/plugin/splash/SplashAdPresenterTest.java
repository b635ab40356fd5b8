package com.qq.e.v2.plugin.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServerStandIn;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import com.qq.e.example.Host;
import com.qq.e.splash.SplashAdListener;
import com.qq.e.v2.managers.GDTADManager;
import com.qq.e.v2.managers.setting.SM;
import com.qq.e.v2.managers.status.NetworkType;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SplashAdPresenterTest {

  private final List<String> events = new ArrayList<>();
  /**
   * Comes from GDTADManager's single instance, so settings changed here outlast the test unless
   * tearDown resets them.
   */
  private final SM sm = GDTADManager.getInstance().getSM();
  private AdServerStandIn server;
  private Activity activity;
  private RelativeLayout container;

  @Before
  public void setUp() throws Exception {
    server = AdServerStandIn.start();
    activity = Host.shownActivity();
    container = new RelativeLayout(activity);
    activity.setContentView(container);
    // The active network is connected Wi-Fi, which the first test expects to see as network=WIFI
    // in the ad request.
    shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
  }

  @After
  public void tearDown() {
    server.stop();
    // Both are set back to Integer.MAX_VALUE, so a limit set by one test is not carried through
    // the shared SM into the next.
    sm.setDEVCodeSetting("spl_conn", 0x7fffffff);
    sm.setDEVCodeSetting("spl_maxrn", 0x7fffffff);
  }

  private SplashAdPresenter fetch(String placementId) {
    SplashAdPresenter presenter = new SplashAdPresenter(activity, "app-1", placementId);
    presenter.setAdListener(new SplashAdListener() {
      public void onAdPresent() { events.add("present"); }
      public void onAdDismissed() { events.add("dismissed"); }
      public void onAdFailed(int errCode) { events.add("failed " + errCode); }
    });
    // Results come later through the listener, not from this call.
    presenter.fetchAndShowIn(container);
    return presenter;
  }

  /** Fetches an ad of this charge type, from a placement of its own, until its page is in the web view. */
  private SplashAdPresenter loaded(String chargeType) throws Exception {
    // Each call adds one more ad to this placement, so repeated shown("cpm") calls grow the same
    // list.
    server.addAd("splash-" + chargeType, chargeType, "http://img.example.com/a.png");
    SplashAdPresenter presenter = fetch("splash-" + chargeType);
    // Runs the main looper for up to 5 s until the fetched page reaches the web view field.
    Host.waitUntil(() -> shadowOf(presenter.webView).getLastLoadDataWithBaseURL() != null);
    return presenter;
  }

  private SplashAdPresenter shown(String chargeType) throws Exception {
    SplashAdPresenter presenter = loaded(chargeType);
    // Plays the renderer's page-finished call, which the broken-page test shows is needed before
    // the ad is shown.
    shadowOf(presenter.webView).getWebViewClient().onPageFinished(presenter.webView, "about:blank");
    return presenter;
  }

  private static void idleFor(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  @Test
  public void showsTheFirstAdInTheContainer() throws Exception {
    SplashAdPresenter presenter = shown("cpm");

    // The TreeMap sorts the parameters, so the string check does not depend on their order, and
    // count=2 is the number the presenter asks for.
    assertEquals("{appid=app-1, count=2, network=WIFI, plugintype=SPLASH, posid=splash-cpm}",
        new java.util.TreeMap<>(server.awaitRequests(AdServerStandIn.AD_PATH, 1).get(0)).toString());
    // The ad's img_path must appear as the image source in the page.
    assertTrue(shadowOf(presenter.webView).getLastLoadDataWithBaseURL().data.contains("src='http://img.example.com/a.png'"));
    assertSame(container, presenter.getParent());
    assertTrue(presenter.isShown());
    assertEquals(List.of("present"), events);
  }

  @Test
  public void reportsExposureOnceAfterExposureTimeOrWhenHiddenOrClosedThenLeaves() throws Exception {
    SplashAdPresenter closed = shown("cpm");
    // Four shows end four ways: window closed, view GONE, window GONE, and the 5000 ms timer. Each
    // must give exactly one exposure and one "dismissed", so there are 8 events in all (4
    // "present" and 4 "dismissed").
    shadowOf(closed.webView).getWebChromeClient().onCloseWindow(closed.webView);
    shown("cpm").setVisibility(View.GONE);
    shown("cpm").dispatchWindowVisibilityChanged(View.GONE);
    SplashAdPresenter timed = shown("cpm");
    // At 4900 ms the timed ad is still shown, and it leaves at 5000 ms.
    idleFor(4900);
    assertSame(container, timed.getParent());
    idleFor(100);

    List<Map<String, String>> exposures = server.awaitRequests("/exposure", 4);
    assertEquals(4, exposures.size());
    assertTrue(exposures.get(0).containsKey("playtime") && exposures.get(0).containsKey("count"));
    assertEquals(4, java.util.Collections.frequency(events, "dismissed"));
    assertEquals(8, events.size());
    // Each of the four presenters has left the container.
    assertEquals(0, container.getChildCount());
  }

  @Test
  public void clickOpensTheBrowserForCpcAndIsReportedOtherwiseOncePerShow() throws Exception {
    SplashAdPresenter cpc = shown("cpc");
    // The second click opens nothing: the only intent is one browser view of the click URL, whose
    // antispam carries click_time.
    cpc.webView.performClick();
    cpc.webView.performClick();
    Intent browser = shadowOf(activity).getNextStartedActivity();
    assertEquals("/click", browser.getData().getPath());
    assertTrue(browser.getData().getQueryParameter("antispam").contains("click_time"));
    assertNull(shadowOf(activity).getNextStartedActivity());

    SplashAdPresenter cpm = shown("cpm");
    // Two down/up pairs on a cpm ad give a single click report, whose antispam holds the down x of
    // 12, and no browser.
    for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
      cpm.webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 12, 34, 0));
    }
    List<Map<String, String>> clicks = server.awaitRequests("/click", 1);
    assertEquals(1, clicks.size());
    assertTrue(clicks.get(0).get("antispam").contains("\"down_x\":12"));
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void refusesWithCode2OutsideAllowedNetworksOrOverTodaysCount() throws Exception {
    // Every bit except Wi-Fi's shuts out the current Wi-Fi network, so this fetch fails with code
    // 2 without asking the server.
    sm.setDEVCodeSetting("spl_conn", ~NetworkType.WIFI.getPermValue());
    fetch("splash-1");
    sm.setDEVCodeSetting("spl_conn", NetworkType.WIFI.getPermValue());
    sm.setDEVCodeSetting("spl_maxrn", 1);
    // With spl_maxrn at 1, this first fetch is allowed and the next one fails with code 2.
    fetch("splash-1");
    fetch("splash-1");
    // Runs failure callbacks that may have been posted to the main thread.
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(List.of("failed 2", "failed 2"), events);
    // Only the one allowed fetch may reach the server.
    assertEquals(1, server.awaitRequests(AdServerStandIn.AD_PATH, 1).size());
  }

  @Test
  public void failsOnceWithCode1WithoutAnAdOrOnAPageErrorOrAFailedRequest() throws Exception {
    // The server returns an empty list for this placement, which must give "failed 1", and the 2 s
    // that follow must bring no second failure.
    fetch("no-ads");
    server.awaitRequests(AdServerStandIn.AD_PATH, 1);
    idleFor(2000);
    assertEquals(List.of("failed 1"), events);

    SplashAdPresenter broken = loaded("cpm");
    // An error before page-finished must fail the ad, and the page-finished that follows must not
    // show it.
    shadowOf(broken.webView).getWebViewClient().onReceivedError(broken.webView, null, null);
    shadowOf(broken.webView).getWebViewClient().onPageFinished(broken.webView, "about:blank");
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(broken.isShown());

    // With the server stopped, the request itself fails: a third "failed 1", then 2 s more to
    // check that no duplicate follows.
    server.stop();
    fetch("splash-1");
    Host.waitUntil(() -> events.size() == 3);
    idleFor(2000);
    assertEquals(List.of("failed 1", "failed 1", "failed 1"), events);
  }
}
