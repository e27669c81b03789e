package com.jallevan.playreadydrm;

import static org.junit.Assert.assertEquals;

import android.media.MediaPlayer;

import com.microsoft.playready.DrmException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ErrorParserTest {

    private static final int MASK = InsysLicenseAcquisitionPlugin.CustomErrorMask;

    @Test
    public void parseMapsPlayerCodesAndTheLicenceServersBand() {
        assertEquals("Błąd połączenia z internetem. (-500)", ErrorParser.parse(MediaPlayer.MEDIA_ERROR_IO));
        assertEquals("Nieznany błąd (-123)", ErrorParser.parse(0));
        // The licence server's band: its own messages, the technical ones with the number, the rest unexpected
        assertEquals("Brak uprawnień do materiału.", ErrorParser.parse(MASK | 10104));
        assertEquals("Brak uprawnień do materiału.", ErrorParser.parse(MASK | 0x4972));
        assertEquals("Błąd techniczny serwera licencji: 2011.", ErrorParser.parse(MASK | 2011));
        assertEquals("Nieoczekiwany wewnętrzny kod błędu: 3008.", ErrorParser.parse(MASK | 3008));
    }

    /** The licence server's refusal is PlayReadyViewsTest's; here a DrmException's other code and a non-DRM exception. */
    @Test
    public void parseExceptionReadsTheDrmExceptionsCode() {
        assertEquals("Wystąpił błąd (-221)", ErrorParser.parseException(new DrmException("Failed: 0x80004005")));
        assertEquals("Nieznany błąd (-123)", ErrorParser.parseException(new IOException("Failed: 0x80004005")));
    }
}
