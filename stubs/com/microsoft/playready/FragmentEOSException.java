/* Stand-in for PlayReady v1's FragmentEOSException: past the stream's last fragment. */
package com.microsoft.playready;

public class FragmentEOSException extends FragmentException {

    public FragmentEOSException() {
        super("End of stream");
    }
}
