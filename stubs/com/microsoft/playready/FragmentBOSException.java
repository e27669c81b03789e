/* Stand-in for PlayReady v1's FragmentBOSException: before the stream's first fragment. */
package com.microsoft.playready;

public class FragmentBOSException extends FragmentException {

    public FragmentBOSException() {
        super("Beginning of stream");
    }
}
