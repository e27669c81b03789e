/* Stand-in for PlayReady v1's IPlayReadyFactory: makes the players. */
package com.microsoft.playready;

public interface IPlayReadyFactory {

    PRMediaPlayer createPRMediaPlayer();
}
