/*
 * Stand-in for ExoPlayer r2.5's Loader, of which the app names only the error of a load that
 * failed with an unexpected exception; the stand-in's player gives such a failure this way.
 */
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public final class Loader {

    public static final class UnexpectedLoaderException extends IOException {

        public UnexpectedLoaderException(Throwable cause) {
            super(cause);
        }
    }
}
