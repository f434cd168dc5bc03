/* Stand-in for the app's two outside servers, reached as an HTTPS proxy (https.proxyHost/https.proxyPort):
 * the developer's store at https://service.example/store (store.json, icons/*.png) and the ad-config
 * service at https://ads-config.example/api/ads_credentials.php?a=<package> (ads_credentials.json:
 * {"<package>":{"fbbanner":..,"fbint":..,"fbrewarded":..}}). A CONNECT is answered with TLS under the key in
 * target/standin.p12 (made by the build; the tests trust it); a plain proxied http:// request is answered as is.
 * Run alone: java stubs/standin/StandInServer.java [port] [base] */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class StandInServer {
    private final ServerSocket socket;
    private final File base;
    private final Thread thread;
    private final SSLContext tls;

    public StandInServer(int port, String base) throws IOException {
        this.base = new File(base);
        try (FileInputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin.p12"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, "standin".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "standin".toCharArray());
            tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port, "stubs/standin");
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void stop() throws IOException {
        socket.close();
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket s = socket.accept()) {
                String line = requestLine(s);
                if (line != null && line.startsWith("CONNECT ")) {
                    s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    // A real HTTPS proxy answers CONNECT by relaying bytes to the named host. Here
                    // the tunnel ends at this server, which speaks TLS itself with its own key and
                    // reads only one request inside it.
                    try (SSLSocket t = (SSLSocket) tls.getSocketFactory().createSocket(s, null, s.getPort(), true)) {
                        t.setUseClientMode(false);
                        String get = requestLine(t);
                        answer(t.getOutputStream(), get == null ? null : URI.create("https://" + line.split(" ")[1] + get.split(" ")[1]));
                    }
                } else {
                    answer(s.getOutputStream(), line == null ? null : URI.create(line.split(" ")[1]));
                }
            } catch (IOException | RuntimeException e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Reads a request's first line and skips its headers. */
    private static String requestLine(Socket s) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
        String line = in.readLine();
        for (String h = line; h != null && !h.isEmpty(); h = in.readLine()) {
        }
        return line;
    }

    /** Routes an absolute request URL by host and path. */
    private void answer(OutputStream out, URI uri) throws IOException {
        String host = uri == null ? "" : uri.getHost(), path = uri == null ? "" : uri.getPath();
        File file = null;
        byte[] body = null;
        if ("service.example".equals(host) && path.equals("/store")) {
            file = new File(base, "store.json");
        } else if ("service.example".equals(host) && path.startsWith("/icons/")) {
            file = new File(base, path.substring(1));
        } else if ("ads-config.example".equals(host) && path.equals("/api/ads_credentials.php")) {
            String ids = find(read(new File(base, "ads_credentials.json")), packageOf(uri.getRawQuery()));
            body = (ids == null ? "{\"success\":\"0\"}" : "{\"success\":\"1\",\"body\":[" + ids + "]}").getBytes(StandardCharsets.UTF_8);
        }
        if (file != null && file.isFile()) {
            body = Files.readAllBytes(file.toPath());
        }
        String type = path.endsWith(".png") ? "image/png" : "application/json";
        String head = body == null ? "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n"
                : "HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length + "\r\n";
        // Each answer closes the connection after one response, and the request method and headers
        // are ignored. An HTTP/1.1 server keeps connections open by default.
        out.write((head + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        if (body != null) {
            out.write(body);
        }
        out.flush();
    }

    private static String packageOf(String query) throws IOException {
        for (String p : query == null ? new String[0] : query.split("&")) {
            if (p.startsWith("a=")) {
                return URLDecoder.decode(p.substring(2), "UTF-8");
            }
        }
        return "";
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** The {...} object given for key in a JSON object of objects, or null. */
    private static String find(String json, String key) {
        int i = json.indexOf("\"" + key + "\"");
        int start = i < 0 ? -1 : json.indexOf('{', i);
        for (int j = start, depth = 0; start >= 0 && j < json.length(); j++) {
            depth += json.charAt(j) == '{' ? 1 : json.charAt(j) == '}' ? -1 : 0;
            if (depth == 0) {
                return json.substring(start, j + 1);
            }
        }
        return null;
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "stubs/standin");
        System.out.println("Stand-in server on 127.0.0.1:" + server.getPort());
        server.thread.join();
    }
}
