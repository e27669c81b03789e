/*
 * Checks how ErrorParser.parse turns a failure into a message that ends in a bracketed code. The
 * rules are tried in a fixed order: the message text first, then the DRM reason, crypto error,
 * HTTP status, parser, live-window and plain I/O causes. Each assertion builds one exception,
 * often wrapped in an ExoPlaybackException, and checks the code that results.
 */
package com.google.android.exoplayer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;

import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ErrorParserTest {

    /**
     * Passes only when the message ends with the code in brackets, e.g. "(-602)"; the message
     * doubles as the failure text, so a mismatch shows what parse returned.
     */
    private static void assertCode(String code, Exception e) {
        String message = ErrorParser.parse(e);
        assertTrue(message, message.endsWith("(" + code + ")"));
    }

    /**
     * Wraps the crypto error as a renderer failure (renderer index 0), so parse has to look
     * through the wrapper to the cause.
     */
    private static ExoPlaybackException crypto(int errorCode) {
        return ExoPlaybackException.createForRenderer(new MediaCodec.CryptoException(errorCode, "crypto"), 0);
    }

    /** The messages onPlayerError sends with player/error, by the first rule that matches. */
    @Test
    public void parseMapsEachRuleToItsCode() {
        // The message is read before any type: a lost connection wins over a crypto cause.
        assertCode("-500", new Exception("Unable to connect to http://127.0.0.1/licence",
                new MediaCodec.CryptoException(MediaCodec.CryptoException.ERROR_NO_KEY, "no key")));
        // The connection rule also matches a source failure whose IOException carries the text.
        assertCode("-500", ExoPlaybackException.createForSource(new IOException("Unable to connect to http://127.0.0.1/vod.mpd")));

        // Each UnsupportedDrmException reason gets its own code.
        assertCode("-301", new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME));
        assertCode("-302", new UnsupportedDrmException(UnsupportedDrmException.REASON_INSTANTIATION_ERROR));

        assertCode("-600", crypto(MediaCodec.CryptoException.ERROR_INSUFFICIENT_OUTPUT_PROTECTION));
        assertCode("-601", crypto(MediaCodec.CryptoException.ERROR_KEY_EXPIRED));
        assertCode("-602", crypto(MediaCodec.CryptoException.ERROR_NO_KEY));
        assertCode("-603", crypto(MediaCodec.CryptoException.ERROR_RESOURCE_BUSY));
        assertCode("-604", crypto(-2998));
        assertCode("-605", crypto(MediaCodec.CryptoException.ERROR_SESSION_NOT_OPENED));
        assertCode("-606", crypto(-1));

        // The HTTP status is the digits of the cause's message; without digits there is no code.
        assertEquals("Błąd pobierania danych (404)", ErrorParser.parse(
                ExoPlaybackException.createForSource(new HttpDataSource.InvalidResponseCodeException(404))));
        // The overridden message has no digits, so no bracketed code is added even though the
        // response status is 403.
        assertEquals("Błąd pobierania danych", ErrorParser.parse(ExoPlaybackException.createForSource(
                new HttpDataSource.InvalidResponseCodeException(403) {
                    @Override
                    public String getLocalizedMessage() {
                        return "Brak dostępu";
                    }
                })));

        // A ParserException and a BehindLiveWindowException each get their own code.
        assertCode("-124", ExoPlaybackException.createForSource(new ParserException("Not an MPD")));
        assertCode("-131", ExoPlaybackException.createForSource(new BehindLiveWindowException()));
        // A plain IOException and an exception with no cause at all both end in -123.
        assertCode("-123", ExoPlaybackException.createForSource(new IOException("disk full")));
        assertCode("-123", new RuntimeException("no cause"));
    }
}
