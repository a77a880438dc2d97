/*
 * Stand-in for the servers the app talks to (not their code): the game's account server
 * (login), its billing check (payment) and the banner (ad) server. One HTTP server on
 * 127.0.0.1; the JVM's http.proxyHost/http.proxyPort send the app's own URLs to it. Its https
 * side: the JVM's https.proxyHost opens a tunnel here to the same server over TLS, with a key
 * made by the build (target/standin.p12) that the JVM trusts while the server runs.
 * It records every request so that a test can read what the app sent.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class BackendServer {
  /** One request as the server saw it: the whole URL, the form fields, the User-Agent. */
  public static class Request {
    public final String url;
    public final Map<String, String> form;
    public final String userAgent;

    Request(String url, Map<String, String> form, String userAgent) {
      this.url = url;
      this.form = form;
      this.userAgent = userAgent;
    }
  }

  public final List<Request> requests = new CopyOnWriteArrayList<Request>();
  private final Map<String, Integer> coins = new HashMap<String, Integer>();
  private final Map<String, String> answers = Collections.synchronizedMap(new HashMap<String, String>());
  private int paidCount = 0;
  private final HttpServer server;
  private final HttpsServer https;
  private final ServerSocket tunnels;
  private final SSLSocketFactory trusted = HttpsURLConnection.getDefaultSSLSocketFactory();

  /** Starts the server and points the JVM's http and https proxies at it. */
  public BackendServer() throws IOException {
    server = serve(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));

    SSLContext tls = tls();
    HttpsServer side = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    side.setHttpsConfigurator(new HttpsConfigurator(tls));
    https = serve(side);
    HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    tunnels = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    Thread accepting = new Thread(() -> {
      try {
        while (true) {
          Socket app = tunnels.accept();
          new Thread(() -> tunnel(app)).start();
        }
      } catch (IOException e) {
        // stopped
      }
    });
    accepting.setDaemon(true);
    accepting.start();
    System.setProperty("https.proxyHost", "127.0.0.1");
    System.setProperty("https.proxyPort", String.valueOf(tunnels.getLocalPort()));
  }

  public void stop() {
    System.clearProperty("http.proxyHost");
    System.clearProperty("http.proxyPort");
    System.clearProperty("https.proxyHost");
    System.clearProperty("https.proxyPort");
    HttpsURLConnection.setDefaultSSLSocketFactory(trusted);
    server.stop(0);
    https.stop(0);
    try {
      tunnels.close();
    } catch (IOException e) {
      // already closed
    }
  }

  /** Starts the server on this one handler. */
  private <T extends HttpServer> T serve(T started) {
    started.setExecutor(Executors.newCachedThreadPool());
    started.createContext("/", this::handle);
    started.start();
    return started;
  }

  /** The build's key, served by the https side and trusted by the JVM's https connections. */
  private static SSLContext tls() throws IOException {
    char[] password = "standin".toCharArray();
    try (InputStream in = Files.newInputStream(Paths.get("target/standin.p12"))) {
      KeyStore store = KeyStore.getInstance("PKCS12");
      store.load(in, password);
      KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      keys.init(store, password);
      TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      trust.init(store);
      SSLContext tls = SSLContext.getInstance("TLS");
      tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
      return tls;
    } catch (GeneralSecurityException e) {
      throw new IOException(e);
    }
  }

  /** A CONNECT from the app: answers it, then carries the bytes both ways to the https side. */
  private void tunnel(Socket client) {
    try (Socket app = client; Socket side = new Socket("127.0.0.1", https.getAddress().getPort())) {
      InputStream in = app.getInputStream();
      for (int last = 0, c; last != 0x0d0a0d0a && (c = in.read()) != -1; ) last = last << 8 | c;
      app.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
      new Thread(() -> pipe(in, side)).start();
      pipe(side.getInputStream(), app);
    } catch (IOException e) {
      // the app or the server closed the tunnel
    }
  }

  private static void pipe(InputStream from, Socket to) {
    try {
      from.transferTo(to.getOutputStream());
      to.shutdownOutput();
    } catch (IOException e) {
      // the other end closed
    }
  }

  /** Billing: the next payment check answers paid for count items. Only a test's own call sets it. */
  public synchronized void setPaidCount(int count) {
    paidCount = count;
  }

  /** Answers the path with text from now on; null text: the path is not found. */
  public void answer(String path, String text) {
    answers.put(path, text);
  }

  /** The requests whose URL holds part. */
  public List<Request> requestsTo(String part) {
    List<Request> found = new ArrayList<Request>();
    for (Request r : requests) {
      if (r.url.contains(part)) found.add(r);
    }
    return found;
  }

  private void handle(HttpExchange exchange) throws IOException {
    URI uri = exchange.getRequestURI();
    String path = uri.getPath();
    Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    String url = uri.isAbsolute() ? uri.toString() : "https://" + exchange.getRequestHeaders().getFirst("Host") + uri;
    requests.add(new Request(url, form,
        exchange.getRequestHeaders().getFirst("User-Agent")));
    byte[] body;
    if (answers.containsKey(path)) {
      String text = answers.get(path);
      body = text == null ? null : text.getBytes(StandardCharsets.UTF_8);
    } else if (path.endsWith("/accounts/login.xml")) {
      body = xml("<coin>" + login(form) + "</coin>");
    } else if (path.endsWith("/accounts/check_payment.xml")) {
      body = xml(payment());
    } else if (path.startsWith("/banners/api_getbanner2/")) {
      body = Files.readAllBytes(Paths.get("stubs/data/banner.json"));
    } else if (path.equals("/images/banner.png")) {
      body = Files.readAllBytes(Paths.get("stubs/data/banner.png"));
    } else if (path.equals("/apps/bannerapp.apk")) {
      body = Files.readAllBytes(Paths.get("target/bannerapp.apk"));
    } else if (path.startsWith("/click_stats/")) {
      body = "1".getBytes(StandardCharsets.UTF_8);
    } else {
      body = null;
    }
    if (body == null) {
      exchange.sendResponseHeaders(404, -1);
    } else {
      exchange.sendResponseHeaders(200, body.length);
      OutputStream out = exchange.getResponseBody();
      out.write(body);
      out.close();
    }
    exchange.close();
  }

  /** Counts the coin the app reports for the account; the account's total. */
  private synchronized int login(Map<String, String> form) {
    String email = form.getOrDefault("email", "");
    int coin = 0;
    try {
      coin = Integer.parseInt(form.getOrDefault("coin", "0"));
    } catch (NumberFormatException e) {
      // no coin reported
    }
    coins.merge(email, coin, Integer::sum);
    return coins.get(email);
  }

  /** Paid items are reported once, then the purchase is used up. */
  private synchronized String payment() {
    String answer = "<status>" + (paidCount > 0 ? 1 : 0) + "</status><count>" + paidCount + "</count>";
    paidCount = 0;
    return answer;
  }

  private static byte[] xml(String inner) {
    return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>" + inner + "</response>")
        .getBytes(StandardCharsets.UTF_8);
  }

  private static Map<String, String> parseForm(String body) throws IOException {
    Map<String, String> form = new LinkedHashMap<String, String>();
    for (String pair : body.split("&")) {
      if (pair.isEmpty()) continue;
      int eq = pair.indexOf('=');
      String name = eq < 0 ? pair : pair.substring(0, eq);
      String value = eq < 0 ? "" : pair.substring(eq + 1);
      form.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
    }
    return form;
  }
}
