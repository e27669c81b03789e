/*
 * Stand-in for PlayReady v1's DrmException: a licence that could not be acquired. The message ends
 * in the licence server's status code written as 0x..., which ErrorParser.parseException reads.
 */
package com.microsoft.playready;

public class DrmException extends MediaException {

    public DrmException(String message) {
        super(message);
    }
}
