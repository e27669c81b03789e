/*
 * Stand-in for ExoPlayer r2.5's DefaultHttpDataSource over HttpURLConnection: a GET, or a POST of
 * the DataSpec's body, with the user agent and the request properties as headers. A URL that is
 * not one is a MalformedURLException, a connection that cannot be made an IOException "Unable to
 * connect to <uri>", a status other than 2xx an InvalidResponseCodeException.
 */
package com.google.android.exoplayer2.upstream;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class DefaultHttpDataSource implements HttpDataSource {

    private final String userAgent;
    private final Map<String, String> requestProperties = new LinkedHashMap<>();
    private HttpURLConnection connection;
    private InputStream inputStream;

    public DefaultHttpDataSource(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public void setRequestProperty(String name, String value) {
        requestProperties.put(name, value);
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        URL url = new URL(dataSpec.uri.toString());
        int responseCode;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", userAgent);
            for (Map.Entry<String, String> property : requestProperties.entrySet()) {
                connection.setRequestProperty(property.getKey(), property.getValue());
            }
            if (dataSpec.postBody != null) {
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(dataSpec.postBody.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(dataSpec.postBody);
                }
            }
            responseCode = connection.getResponseCode();
        } catch (IOException e) {
            close();
            throw new IOException("Unable to connect to " + dataSpec.uri, e);
        }
        if (responseCode < 200 || responseCode > 299) {
            close();
            throw new InvalidResponseCodeException(responseCode);
        }
        inputStream = connection.getInputStream();
        return connection.getContentLengthLong();
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        int read = inputStream.read(buffer, offset, readLength);
        return read == -1 ? C.RESULT_END_OF_INPUT : read;
    }

    @Override
    public void close() throws IOException {
        if (inputStream != null) {
            inputStream.close();
            inputStream = null;
        }
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }
}
