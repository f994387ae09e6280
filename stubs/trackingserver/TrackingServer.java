// Stand-in for the tracking server (see README), on loopback. Alone: java <this file> PORT LINKS
// LINKS: a link a line, tab-separated: trackingLink appName deepLink fallbackUrl.
package trackingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TrackingServer {
  public final List<String> events = Collections.synchronizedList(new ArrayList<>());
  public final List<String> tracks = Collections.synchronizedList(new ArrayList<>());
  private final Map<String, String[]> links = new HashMap<>();
  private final Map<String, String> attributions = new HashMap<>();
  private final HttpServer server;

  public TrackingServer(int port, Path linksFile) throws IOException {
    for (String line : Files.readAllLines(linksFile)) {
      String[] link = line.split("\t", -1);
      links.put(link[0], link);
    }
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public String url() {
    return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
  }

  private void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
    System.out.println(path + " " + body);
    String[] link = links.get(field(body, "trackingLink"));
    String answer = null;
    if (path.equals("/events")) {
      events.add(body);
      answer = "{}";
    } else if (path.equals("/track") && link != null) {
      tracks.add(body);
      if (!"view".equals(field(body, "eventCategory"))) {
        String attribution = json("trackingLink", link[0], "deepLink", link[2]);
        attributions.put(field(body, "deviceUUID"), attribution);
      }
      answer = json("appName", link[1], "deepLink", link[2], "fallbackUrl", link[3]);
    } else if (path.equals("/attribution")) {
      answer = attributions.getOrDefault(field(body, "deviceUUID"), "{}");
    }
    byte[] bytes = answer == null ? new byte[0] : answer.getBytes("UTF-8");
    exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
    exchange.getResponseBody().write(bytes);
    exchange.close();
  }

  /** A key's string value in flat JSON, unescaped. */
  private static String field(String json, String key) {
    String value = "\"((?:[^\"\\\\]|\\\\.)*)\"";
    Matcher matcher = Pattern.compile("\"" + key + "\"\\s*:\\s*" + value).matcher(json);
    return matcher.find() ? matcher.group(1).replaceAll("\\\\(.)", "$1") : null;
  }

  private static String json(String... keysAndValues) {
    List<String> pairs = new ArrayList<>();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      String value = keysAndValues[i + 1].replace("\\", "\\\\").replace("\"", "\\\"");
      pairs.add("\"" + keysAndValues[i] + "\":\"" + value + "\"");
    }
    return "{" + String.join(",", pairs) + "}";
  }

  public static void main(String[] args) throws IOException {
    TrackingServer server = new TrackingServer(Integer.parseInt(args[0]), Path.of(args[1]));
    System.out.println("At " + server.url());
  }
}
