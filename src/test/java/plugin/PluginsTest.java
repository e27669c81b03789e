package plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jallevan.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.luaj.vm2.LuaValue;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** The two plugins as Lua requires and calls them in the Corona runtime. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest extends AppTestBase {

    /** plugin.isRooted's check, and nil when the device's signs cannot be read. */
    @Test
    public void isRootedCheckGivesTheDeviceSigns() {
        String check = "return require('plugin.isRooted').check()";
        ShadowBuild.setTags("release-keys");
        assertEquals(LuaValue.FALSE, lua(check));
        ShadowBuild.setTags("dev-keys,test-keys");
        assertEquals(LuaValue.TRUE, lua(check));
        ShadowBuild.setTags(null);
        assertEquals(LuaValue.NIL, lua(check));
    }

    /** plugin.shareSheet's share, and no share of a missing text. */
    @Test
    public void shareSheetStartsATextChooser() {
        lua("require('plugin.shareSheet').share('Obejrzyj to')");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Obejrzyj to", send.getStringExtra(Intent.EXTRA_TEXT));

        lua("require('plugin.shareSheet').share()");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
