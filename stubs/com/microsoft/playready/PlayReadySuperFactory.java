/* Stand-in for PlayReady v1's PlayReadySuperFactory: the factory of the stand-in players. */
package com.microsoft.playready;

import android.content.Context;

public final class PlayReadySuperFactory {

    public static IPlayReadyFactory createFactory(Context context) {
        return PRMediaPlayer::new;
    }
}
