/*
 * Stand-in for the content and licence servers: a small HTTP server on 127.0.0.1 that serves a
 * folder (manifests, fragments, images) and refuses every licence POST the one way a PlayReady
 * licence server does for a user who is not logged in: HTTP 500 with a SOAP Fault whose StatusCode
 * is 0x8004c604 and whose CustomData carries ErrorCode 10101.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

public class ContentServer {

    public static final String FAULT_STATUS_CODE = "0x8004c604";
    public static final String FAULT_CUSTOM_DATA = "<CustomData><ErrorCode>10101</ErrorCode></CustomData>";

    private final File root;
    private HttpServer server;

    public ContentServer(File root) {
        this.root = root;
    }

    /** Starts on a free port of 127.0.0.1. */
    public ContentServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    /** Ends with a slash, e.g. http://127.0.0.1:40123/ */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The body of every licence answer: no white space between the SOAP elements. */
    public static String licenceFault() {
        String customData = Base64.getEncoder().encodeToString(FAULT_CUSTOM_DATA.getBytes(StandardCharsets.UTF_8));
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
                + "<faultcode>soap:Server</faultcode>"
                + "<faultstring>System.Web.Services.Protocols.SoapException: Server was unable to process request.</faultstring>"
                + "<detail><Exception><StatusCode>" + FAULT_STATUS_CODE + "</StatusCode>"
                + "<CustomData>" + customData + "</CustomData></Exception></detail>"
                + "</soap:Fault></soap:Body></soap:Envelope>";
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            in.readAllBytes();
        }
        if ("POST".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            send(exchange, 500, licenceFault().getBytes(StandardCharsets.UTF_8));
            return;
        }
        File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
        if (!file.getPath().startsWith(root.getCanonicalPath()) || !file.isFile()) {
            send(exchange, 404, "Not Found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
