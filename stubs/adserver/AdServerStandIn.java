package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the ad server, which can't be had here: an HTTP server on a loopback port. For the
 * splash request it serves the ads given for the requested placement, up to the requested count, as
 * {"ret":0,"list":[…]}; each ad's exposure and click URLs point back at it. It records every request
 * that reaches it. start() makes it the JVM's HTTP proxy, so the ad server's own URL reaches it.
 */
public final class AdServerStandIn {

  public static final String AD_PATH = "/gdt_mview.fcg";

  private final HttpServer server;
  private final Map<String, List<JSONObject>> adsByPlacement = new ConcurrentHashMap<>();
  private final List<String[]> requests = new CopyOnWriteArrayList<>();

  private AdServerStandIn() throws IOException {
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public static AdServerStandIn start() throws IOException {
    AdServerStandIn standIn = new AdServerStandIn();
    System.setProperty("http.proxyHost", standIn.server.getAddress().getHostString());
    System.setProperty("http.proxyPort", String.valueOf(standIn.server.getAddress().getPort()));
    return standIn;
  }

  public void stop() {
    server.stop(0);
  }

  /** Serves one more ad of this charge type and image for the placement. */
  public void addAd(String placementId, String chargeType, String imgPath) throws JSONException {
    List<JSONObject> ads = adsByPlacement.computeIfAbsent(placementId, k -> new CopyOnWriteArrayList<>());
    String ad = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort()
        + "/%s?posid=" + placementId + "&ad=" + (ads.size() + 1);
    ads.add(new JSONObject().put("charge_type", chargeType).put("img_path", imgPath)
        .put("click_url", String.format(ad, "click")).put("exposure_url", String.format(ad, "exposure")));
  }

  /** The parameters of each request to the path, once there are count of them or 5 s have passed. */
  public List<Map<String, String>> awaitRequests(String path, int count) throws InterruptedException {
    List<Map<String, String>> found = new ArrayList<>();
    for (long end = System.currentTimeMillis() + 5000; ; Thread.sleep(20)) {
      found.clear();
      for (String[] request : requests) {
        if (request[0].equals(path)) {
          found.add(parameters(request[1]));
        }
      }
      if (found.size() >= count || System.currentTimeMillis() > end) {
        return found;
      }
    }
  }

  private void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    String query = exchange.getRequestURI().getRawQuery();
    requests.add(new String[] {path, query});
    String body = "ok";
    if (path.equals(AD_PATH)) {
      Map<String, String> params = parameters(query);
      List<JSONObject> ads = adsByPlacement.getOrDefault(params.get("posid"), List.of());
      JSONArray list = new JSONArray();
      for (int i = 0; i < Math.min(ads.size(), Integer.parseInt(params.getOrDefault("count", "1"))); i++) {
        list.put(ads.get(i));
      }
      body = "{\"ret\":0,\"list\":" + list + "}";
    }
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(200, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private static Map<String, String> parameters(String query) {
    Map<String, String> params = new HashMap<>();
    for (String pair : query == null ? new String[0] : query.split("&")) {
      String[] kv = pair.split("=", 2);
      params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
    }
    return params;
  }
}
