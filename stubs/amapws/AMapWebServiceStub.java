package amapws;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for AMap's web service, which the real search SDK calls and which can't be reached from here. It has no
 * map data: it answers the SDK's reverse-geocoding request with an address made from the point it was asked about,
 * status "0" for a location it cannot read, and 404 for anything else.
 *
 * start() runs it on 127.0.0.1 as the JVM's HTTP(S) proxy. The SDK speaks only HTTPS on Android 9 and later, so a
 * CONNECT is answered with TLS under a certificate that keytool makes for *.amap.com, which the JVM is told to trust.
 */
public class AMapWebServiceStub {
    private static final String PASSWORD = "amapstub";
    private static final Pattern LOCATION = Pattern.compile("(?:^|&)location=([^&]*)");

    public static void start() throws Exception {
        Path store = Files.createTempDirectory("amapstub").resolve("stub.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "stub",
                "-keyalg", "RSA", "-dname", "CN=amap.com", "-ext", "SAN=dns:*.amap.com", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", store.toString(), "-storepass", PASSWORD, "-keypass", PASSWORD).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        // before the first TLS context, which fixes the default trust for the JVM
        System.setProperty("javax.net.ssl.trustStore", store.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket, tls)).start();
                }
            } catch (IOException e) {
                // the server is closed
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(server.getLocalPort()));
        }
    }

    private static void serve(Socket plain, SSLContext tls) {
        try (Socket socket = plain) {
            String[] head = readHead(socket.getInputStream());
            if (!head[0].startsWith("CONNECT ")) {
                answer(head, socket.getInputStream(), socket.getOutputStream());
                return;
            }
            socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            try (SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(socket, null, socket.getPort(), true)) {
                secure.setUseClientMode(false);
                answer(readHead(secure.getInputStream()), secure.getInputStream(), secure.getOutputStream());
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    /** The request line and the header lines, up to the blank line. */
    private static String[] readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        for (int b; !head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n") && (b = in.read()) != -1; ) {
            head.write(b);
        }
        return head.toString(StandardCharsets.ISO_8859_1).split("\r\n");
    }

    private static void answer(String[] head, InputStream in, OutputStream out) throws IOException {
        // Only Content-Length is honoured here, unlike a real HTTP server, which also reads a
        // chunked body. A chunked request leaves the body empty, so its location fails to parse
        // and the answer has status 0.
        int length = 0;
        for (String header : head) {
            if (header.toLowerCase().startsWith("content-length:")) {
                length = Integer.parseInt(header.substring(15).trim());
            }
        }
        String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
        String[] request = (head[0] + "  ").split(" ");
        String status = "404 Not Found";
        JSONObject result = new JSONObject();
        // Only a POST with location in the form body reaches the reverse geocoder here. The real
        // service also serves GET with location in the query, which gets 404 here. It also answers
        // status 0 for a missing or invalid key, while no key is checked here.
        if ("POST".equals(request[0]) && request[1].split("\\?")[0].endsWith("/v3/geocode/regeo")) {
            status = "200 OK";
            Matcher location = LOCATION.matcher(body);
            String[] lngLat = (location.find() ? URLDecoder.decode(location.group(1), StandardCharsets.UTF_8) : "").split(",");
            try {
                JSONObject regeocode = new JSONObject();
                regeocode.put("formatted_address", String.format("经度%.6f,纬度%.6f附近", Double.parseDouble(lngLat[0]), Double.parseDouble(lngLat[1])));
                // The real service fills addressComponent with the province, city and district of
                // a point in China; here it is always empty.
                regeocode.put("addressComponent", new JSONObject());
                result.fluentPut("status", "1").fluentPut("info", "OK").fluentPut("infocode", "10000").put("regeocode", regeocode);
            } catch (RuntimeException e) {
                result.fluentPut("status", "0").fluentPut("info", "INVALID_PARAMS").put("infocode", "20000");
            }
        }
        byte[] json = result.toJSONString().getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: application/json;charset=UTF-8\r\nContent-Length: " + json.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(json);
        out.flush();
    }
}
