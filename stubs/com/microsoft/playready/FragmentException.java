/* Stand-in for PlayReady v1's FragmentException: no fragment at the asked index or time. */
package com.microsoft.playready;

public class FragmentException extends MediaException {

    public FragmentException(String message) {
        super(message);
    }
}
