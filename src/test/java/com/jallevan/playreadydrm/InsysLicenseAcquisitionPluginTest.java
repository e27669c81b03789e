/*
 * Checks that the licence plugin rewrites a SOAP licence fault carrying CustomData so that its
 * status code holds the licence server's own code, and passes every other answer through byte for
 * byte. One test uses the examples ContentServer's refusal; the other serves three canned answers
 * from a local HttpServer, each chosen by the last digit of the request path.
 */
package com.jallevan.playreadydrm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import server.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class InsysLicenseAcquisitionPluginTest {

    /**
     * A SOAP fault whose generic StatusCode is followed by a %s slot, filled either with a
     * CustomData element or with nothing.
     */
    private static final String FAULT = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
            + "<faultcode>soap:Server</faultcode><detail><Exception><StatusCode>0x8004c604</StatusCode>%s</Exception></detail>"
            + "</soap:Fault></soap:Body></soap:Envelope>";

    /**
     * Wraps an XML ErrorCode in Base64 inside a CustomData element, the way the fault carries the
     * server's code.
     */
    private static String customData(int errorCode) {
        String xml = "<CustomData><ErrorCode>" + errorCode + "</ErrorCode></CustomData>";
        return "<CustomData>" + Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8)) + "</CustomData>";
    }

    /**
     * The hex text the plugin writes in place of the status code: the custom mask OR-ed with the
     * server's code.
     */
    private static String customCode(int errorCode) {
        return Integer.toHexString(InsysLicenseAcquisitionPlugin.CustomErrorMask | errorCode);
    }

    /** The licence server refuses a user who is not logged in: its ErrorCode replaces the generic status. */
    @Test
    public void licenceServerFaultCarriesTheServersCode() throws Exception {
        ContentServer server = new ContentServer(new File("examples")).start();
        try {
            InsysLicenseAcquisitionPlugin plugin = new InsysLicenseAcquisitionPlugin(server.getBaseUrl() + "rightsmanager.asmx", "session");
            String answer = new String(plugin.doLicenseRequest("challenge".getBytes(), "session"), StandardCharsets.UTF_8);
            // The expected answer is the server's fault with its status code replaced by the
            // masked hex form of code 10101.
            assertEquals(ContentServer.licenceFault().replace(ContentServer.FAULT_STATUS_CODE, customCode(10101)), answer);
        } finally {
            server.stop();
        }
    }

    /** Only a fault with CustomData is rewritten; a fault without it and a licence pass as received. */
    @Test
    public void onlyFaultsWithCustomDataAreRewritten() throws Exception {
        // Index 0 is a fault with CustomData, index 1 a fault without it, and index 2 a licence
        // response.
        String[] answers = {
                String.format(FAULT, customData(10104)),
                String.format(FAULT, ""),
                "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                        + "<AcquireLicenseResponse><License>bGljZW5jZQ==</License></AcquireLicenseResponse></soap:Body></soap:Envelope>"};
        // Port 0 lets the system choose a free port, which is read back when the base URL is
        // built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The request body is read to the end before the reply is sent.
            exchange.getRequestBody().readAllBytes();
            String path = exchange.getRequestURI().getPath();
            // The path's last digit picks the answer: /licence0 gives answers[0], and so on.
            byte[] body = answers[path.charAt(path.length() - 1) - '0'].getBytes(StandardCharsets.UTF_8);
            // Only the licence answer gets status 200; both faults are sent with 500, as a SOAP
            // fault would be.
            exchange.sendResponseHeaders(path.endsWith("2") ? 200 : 500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/licence";
            // A null session is accepted, and the answer's status code changes to the masked form
            // of 10104.
            byte[] rewritten = new InsysLicenseAcquisitionPlugin(base + "0", null).doLicenseRequest(new byte[1], null);
            assertEquals(answers[0].replace("0x8004c604", customCode(10104)), new String(rewritten, StandardCharsets.UTF_8));
            for (int i = 1; i < answers.length; i++) {
                // The fault without CustomData and the licence pass through unchanged, with an
                // empty session.
                byte[] passed = new InsysLicenseAcquisitionPlugin(base + i, "").doLicenseRequest(new byte[1], null);
                assertArrayEquals(answers[i].getBytes(StandardCharsets.UTF_8), passed);
            }
        } finally {
            server.stop(0);
        }
    }
}
