/*
 * Checks how ErrorParser turns player error codes, codes in the licence server's band and
 * PlayReady exceptions into messages shown to the user. player builds a PlayReady media player
 * whose licence plugin sends requests to the test server, so real refusals and load failures reach
 * the parser.
 */
package com.jallevan.playreadydrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.jallevan.AppTestBase;
import com.microsoft.playready.DrmException;
import com.microsoft.playready.PRMediaPlayer;
import com.microsoft.playready.PlayReadySuperFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ErrorParserTest extends AppTestBase {

    /**
     * The plugin's mask marks a code as coming from the licence server; OR-ing a server code into
     * it gives the values parse receives.
     */
    private static final int MASK = InsysLicenseAcquisitionPlugin.CustomErrorMask;

    /**
     * Each call builds a new PlayReady player from the application context, with a licence plugin
     * pointed at the test server's rights manager and the session value session.
     */
    private PRMediaPlayer player() {
        PRMediaPlayer player = PlayReadySuperFactory.createFactory(RuntimeEnvironment.getApplication()).createPRMediaPlayer();
        player.setLicenseAcquisitionPlugin(new InsysLicenseAcquisitionPlugin(server.getBaseUrl() + "rightsmanager.asmx", "session"));
        return player;
    }

    @Test
    public void parseMapsPlayerCodesAndTheLicenceServersBand() {
        // A plain player code gets its message plus the code in brackets, and an unmapped code
        // falls back to the unknown-error message.
        assertEquals("Błąd połączenia z internetem. (-500)", ErrorParser.parse(MediaPlayer.MEDIA_ERROR_IO));
        assertEquals("Nieznany błąd (-123)", ErrorParser.parse(0));
        // The licence server's band: its own messages, the technical ones with the number, the rest unexpected
        assertEquals("Brak uprawnień do materiału.", ErrorParser.parse(MASK | 10104));
        // Two different masked codes give the same no-rights message, so the mapping is not one
        // code per message.
        assertEquals("Brak uprawnień do materiału.", ErrorParser.parse(MASK | 0x4972));
        assertEquals("Błąd techniczny serwera licencji: 2011.", ErrorParser.parse(MASK | 2011));
        assertEquals("Nieoczekiwany wewnętrzny kod błędu: 3008.", ErrorParser.parse(MASK | 3008));
    }

    /** A protected manifest ends in the licence server's message; other exceptions are unknown errors. */
    @Test
    public void parseExceptionReadsTheDrmExceptionsCode() throws Exception {
        try {
            // prepare must throw, because the test server refuses the licence for the protected
            // manifest.
            player().prepare(server.getBaseUrl() + "ss/drm.ism/Manifest");
            fail("the licence server refuses every licence");
        } catch (DrmException e) {
            assertEquals("Użytkownik nie jest zalogowany lub sesja wygasła.", ErrorParser.parseException(e));
        }
        // The code parsed after "Failed: " selects the message, and text after the code does not
        // change the result.
        assertEquals("Wystąpił błąd (-221)", ErrorParser.parseException(new DrmException("Failed: 0x80004005")));
        // Text after the code, or no code at all
        assertEquals("Wystąpił błąd (-221)", ErrorParser.parseException(new DrmException("Failed: 0x80004005 (E_FAIL)")));
        // Without a code, or with an exception other than DrmException, parseException returns the
        // unknown-error message.
        assertEquals("Nieznany błąd (-123)", ErrorParser.parseException(new DrmException("Failed")));
        assertEquals("Nieznany błąd (-123)", ErrorParser.parseException(new IOException("Failed: 0x80004005")));
    }

    /** A manifest the player cannot load reaches its error listener with the code of a lost connection. */
    @Test
    public void unloadableManifestIsAConnectionError() throws Exception {
        PRMediaPlayer player = player();
        String[] message = new String[1];
        // The listener passes the extra value to parse; returning false leaves the error unhandled
        // by this listener.
        player.setOnErrorListener((p, what, extra) -> {
            message[0] = ErrorParser.parse(extra);
            return false;
        });
        player.prepare(server.getBaseUrl() + "ss/missing.ism/Manifest");
        // Idling the main looper delivers the queued error callback before message[0] is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ErrorParser.parse(MediaPlayer.MEDIA_ERROR_IO), message[0]);
    }
}
