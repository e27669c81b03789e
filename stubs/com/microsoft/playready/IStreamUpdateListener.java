/* Stand-in for PlayReady v1's IStreamUpdateListener: told when a stream's fragment list changes. */
package com.microsoft.playready;

public interface IStreamUpdateListener {

    void onStreamUpdate(MediaStream stream);
}
