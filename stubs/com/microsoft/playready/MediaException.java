/* Stand-in for PlayReady v1's MediaException: the base of the player's checked errors. */
package com.microsoft.playready;

public class MediaException extends Exception {

    public MediaException(String message) {
        super(message);
    }
}
