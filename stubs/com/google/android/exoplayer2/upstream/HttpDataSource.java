/*
 * Stand-in for ExoPlayer r2.5's HttpDataSource: a DataSource over HTTP with request properties,
 * and the error of an answer whose status is not 2xx.
 */
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public interface HttpDataSource extends DataSource {

    interface Factory extends DataSource.Factory {

        @Override
        HttpDataSource createDataSource();
    }

    void setRequestProperty(String name, String value);

    class InvalidResponseCodeException extends IOException {

        public InvalidResponseCodeException(int responseCode) {
            super("Response code: " + responseCode);
        }
    }
}
