// Stand-in for the forecast service that WeatherWebService talks to, which can't be had here.
// Run as: java stubs/WeatherServer.java [port] [data file]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves cities and three days' forecasts as XML from a data file whose lines are
 * id|name|telop|max|min|description, the last four given for today, tomorrow and the day after.
 */
public class WeatherServer {
  private static final List<String> DAYS = Arrays.asList("today", "tomorrow", "dayaftertomorrow");

  /** Starts the server on the given port (8090) with the given data file (stubs/weather.txt). */
  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
    String file = args.length > 1 ? args[1] : "stubs/weather.txt";
    Map<String, String[]> cities = new LinkedHashMap<>();
    for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
      if (!line.isEmpty() && !line.startsWith("#")) {
        String[] f = line.split("\\|");
        cities.put(f[0], f);
      }
    }
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    server.createContext("/cities", ex -> {
      StringBuilder xml = new StringBuilder("<cities>");
      for (String[] f : cities.values()) {
        xml.append("<city id=\"").append(esc(f[0])).append("\">").append(esc(f[1])).append("</city>");
      }
      send(ex, 200, xml.append("</cities>").toString());
    });
    server.createContext("/forecast", ex -> {
      Map<String, String> q = new HashMap<>();
      String query = ex.getRequestURI().getRawQuery();
      for (String pair : query == null ? new String[0] : query.split("&")) {
        String[] kv = pair.split("=", 2);
        q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
      }
      String[] f = cities.get(q.get("city"));
      int day = DAYS.indexOf(q.get("day"));
      if (f == null || day < 0) {
        send(ex, 404, "<error>unknown city or day</error>");
        return;
      }
      int i = 2 + 4 * day;
      send(ex, 200, "<forecast><location>" + esc(f[1]) + "</location><date>" + LocalDate.now().plusDays(day)
          + "</date><telop>" + esc(f[i]) + "</telop><max>" + esc(f[i + 1]) + "</max><min>" + esc(f[i + 2])
          + "</min><description>" + esc(f[i + 3]) + "</description></forecast>");
    });
    server.start();
    System.out.println("Weather stand-in on http://localhost:" + port + "/");
  }

  private static String esc(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  private static void send(HttpExchange ex, int status, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
    ex.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(bytes);
    }
  }
}
