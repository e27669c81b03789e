package com.jallevan.helpers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

    private static boolean runsExoPlayer(String release) {
        ShadowBuild.setVersionRelease(release);
        return CommonUtil.didRunExoPlayer();
    }

    /** The rule by which player.createView picks ExoPlayer or MSPlayerV3 over MSPlayerView. */
    @Test
    public void didRunExoPlayerFollowsTheRelease() {
        assertEquals(true, runsExoPlayer("5.0"));
        assertEquals(true, runsExoPlayer("4.4.2"));
        assertEquals(false, runsExoPlayer("4.4.1"));
        assertEquals(true, runsExoPlayer("4.4"));
        assertEquals(false, runsExoPlayer("4.3"));
        // Not purely digits: falls back to the SDK level (35 here)
        assertEquals(true, runsExoPlayer("4.4W"));
    }
}
