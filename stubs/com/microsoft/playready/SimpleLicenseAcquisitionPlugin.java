/*
 * Stand-in for PlayReady v1's SimpleLicenseAcquisitionPlugin: POSTs a licence challenge with the
 * custom data to the licence server and returns the answer's body, an HTTP error's body included
 * (a refused licence comes as HTTP 500 with a SOAP Fault).
 */
package com.microsoft.playready;

import android.text.TextUtils;
import android.util.Base64;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class SimpleLicenseAcquisitionPlugin {

    private URL licenseServerUri;
    private String challengeCustomData;

    public void setLicenseServerUriOverride(String uri) throws MalformedURLException {
        licenseServerUri = new URL(uri);
    }

    public void setChallengeCustomData(String customData) {
        challengeCustomData = customData;
    }

    public String getChallengeCustomData() {
        return challengeCustomData;
    }

    public byte[] doLicenseRequest(byte[] challenge, String customData) throws Exception {
        String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><AcquireLicense>"
                + "<challenge>" + Base64.encodeToString(challenge, Base64.NO_WRAP) + "</challenge>"
                + (customData == null ? "" : "<customData>" + TextUtils.htmlEncode(customData) + "</customData>")
                + "</AcquireLicense></soap:Body></soap:Envelope>";
        HttpURLConnection connection = (HttpURLConnection) licenseServerUri.openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                return in == null ? new byte[0] : in.readAllBytes();
            }
        } finally {
            connection.disconnect();
        }
    }
}
