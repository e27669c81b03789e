/*
 * Stand-in for ExoPlayer r2.5's HttpMediaDrmCallback: POSTs a key request to the licence URL with
 * the key-request properties as request headers and gives back the answer's body. An answer other
 * than 2xx is the data source's InvalidResponseCodeException.
 */
package com.google.android.exoplayer2.drm;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public final class HttpMediaDrmCallback {

    private final String defaultUrl;
    private final HttpDataSource.Factory dataSourceFactory;
    private final Map<String, String> keyRequestProperties = new LinkedHashMap<>();

    public HttpMediaDrmCallback(String defaultUrl, HttpDataSource.Factory dataSourceFactory) {
        this.defaultUrl = defaultUrl;
        this.dataSourceFactory = dataSourceFactory;
    }

    public void setKeyRequestProperty(String name, String value) {
        keyRequestProperties.put(name, value);
    }

    public byte[] executeKeyRequest(byte[] request) throws IOException {
        HttpDataSource dataSource = dataSourceFactory.createDataSource();
        for (Map.Entry<String, String> property : keyRequestProperties.entrySet()) {
            dataSource.setRequestProperty(property.getKey(), property.getValue());
        }
        return Util.toByteArray(dataSource, new DataSpec(Uri.parse(defaultUrl), request));
    }
}
