/*
 * Maps an exception raised during playback to a Polish message for the user that ends in a numeric
 * error code. It checks conditions in a fixed order and stops at the first match. Apart from a
 * text test on the exception's own message and the UnsupportedDrmException type test on the
 * exception itself, every test looks at getCause(), so a wrapping exception is judged by its
 * cause. Where a matched type carries platform error codes, the API level is checked before they
 * are read. Anything that matches no test gets the generic code -123.
 */
package com.google.android.exoplayer2;

import android.annotation.SuppressLint;
import android.media.DeniedByServerException;
import android.media.MediaCodec;
import android.media.NotProvisionedException;
import android.os.Build;

import com.google.android.exoplayer2.audio.AudioTrack;
import com.google.android.exoplayer2.drm.KeysExpiredException;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.UnrecognizedInputFormatException;
import com.google.android.exoplayer2.upstream.AssetDataSource;
import com.google.android.exoplayer2.upstream.ContentDataSource;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.Loader;
import com.google.android.exoplayer2.upstream.UdpDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSink;
import com.google.android.exoplayer2.util.PriorityTaskManager;
import com.google.android.exoplayer2.util.Util;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ErrorParser {

    /**
     * Static and shared by all callers; parse overwrites it on every call and then returns it.
     */
    private static String msg;

    /**
     * NewApi lint warnings are suppressed because each MediaCodec error-code call below sits
     * behind a runtime SDK_INT check.
     */
    @SuppressLint("NewApi")
    public static String parse(Exception e) {

        msg = e.toString();


        if (e.getMessage() != null && e.getMessage().contains("Unable to connect")) {

            // This runs before any type test, so an exception whose message contains this text
            // yields -500 whatever its type or cause. Host lookup and timeout causes further down
            // get the same code.
            msg = "Błąd połączenia z internetem. (-500)";

        } else if (e instanceof UnsupportedDrmException) {
            UnsupportedDrmException ex = (UnsupportedDrmException) e;

            // Below API 18 (JELLY_BEAN_MR2), protected content is reported as unsupported with
            // -300. From 18 on, only REASON_UNSUPPORTED_SCHEME is singled out as -301, and any
            // other reason becomes -302.
            if (Util.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (ex.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME) {
                    msg = "Urządzenie nie wspiera wymaganego schematu DRM (-301)";
                } else {
                    msg = "Wystąpił nieznany błąd DRM (-302)";
                }

            } else {
                msg = "Zainstalowana wersja systemu Android nie wspiera zabezpieczonych treści video. (-300)";
            }

        } else if (e.getCause() instanceof MediaCodec.CryptoException) {

            // The crypto exception is taken from the cause, not from e itself. Its error code is
            // read only on API 16 (JELLY_BEAN) and later; older devices get the catch-all -606.
            MediaCodec.CryptoException ex = (MediaCodec.CryptoException) e.getCause();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                switch (ex.getErrorCode()) {

                    case MediaCodec.CryptoException.ERROR_NO_KEY:
                        msg = "Brak klucza licencji DRM (-602)";
                        break;
                    case MediaCodec.CryptoException.ERROR_KEY_EXPIRED:
                        msg = "Klucz licencji DRM wygasł (-601)";
                        break;

                    case MediaCodec.CryptoException.ERROR_RESOURCE_BUSY:
                        msg = "Wystąpił nieoczekiwany błąd, proszę spróbować jeszcze raz (-603)";
                        break;

                    case MediaCodec.CryptoException.ERROR_INSUFFICIENT_OUTPUT_PROTECTION:
                        msg = "Niewystarczający poziom zabezpieczeń urządzenia (-600)";
                        break;

                    case MediaCodec.CryptoException.ERROR_SESSION_NOT_OPENED:
                        msg = "Problem podczas deszyfrowania strumienia video (-605)";
                        break;

                    // A raw code of -2998, which has no named constant here, maps to -604.
                    case -2998:
                        msg = "Błąd deszyfrowania strumienia video (-604)";
                        break;

                    default:
                        msg = "Błąd zabezpieczeń strumienia video (-606)";
                        break;
                }

            } else {
                msg = "Błąd zabezpieczeń strumienia video (-606)";
            }


        } else if ((e.getCause() != null) && (e.getCause() instanceof UnknownHostException ||
                e.getCause() instanceof SocketTimeoutException ||
                e.getCause().getClass().getName().equals("com.jallevan.exoplayer.h.y"))) {

            // Reached when the cause is an UnknownHostException, a SocketTimeoutException, or an
            // object whose exact class name equals com.jallevan.exoplayer.h.y. The name test uses
            // getName() equality, so subclasses of that class do not match.
            msg = "Błąd połączenia z internetem. (-500)";

        } else if ((e.getCause() != null) && (e.getCause().getClass().getName().equals("com.jallevan.exoplayer.a"))) {
            // Matched by the exact class name com.jallevan.exoplayer.a rather than by instanceof,
            // so only that class itself qualifies.
            msg = "Nieznany błąd. (-120)";

        } else if (e.getCause() instanceof MediaCodecRenderer.DecoderInitializationException) {

            msg = "Błąd dekodera video. (-700)";

        } else if (e.getCause() instanceof FileNotFoundException) {

            msg = "Niewłaściwy adres serwera licencji lub niewłaściwy klucz licencji (-121)";


        } else if (e.getCause() instanceof MalformedURLException) {

            msg = "Niewłaściwy adres serwera licencji lub niewłaściwy url materiału video (-122)";


        } else if (e.getCause() instanceof HttpDataSource.InvalidResponseCodeException) {
            HttpDataSource.InvalidResponseCodeException invalidResponseCodeException = (HttpDataSource.InvalidResponseCodeException) e.getCause();
            // Every run of non-digits in the message is removed, and the digits that remain become
            // the code. For example, "Response code: 404" becomes "404" and the message ends in
            // (404). Separate digit groups are joined, so "code 40 4" also gives 404.
            String fixed = invalidResponseCodeException.getLocalizedMessage().replaceAll("[^0-9]+", "");
            try {
                msg = "Błąd pobierania danych (" + Integer.parseInt(fixed) + ")";
            } catch (Exception noCode) {
                // With no digits the stripped string is empty, so parseInt throws
                // NumberFormatException; more than ten digits overflow int and throw as well.
                // Either way the message is given without a code.
                msg = "Błąd pobierania danych";
            }


        } else if (e.getCause() instanceof ParserException) {
            msg = "Błąd przetwarzania video (-124)";

        } else if (e.getCause() instanceof ExoPlaybackException) {
            msg = "Wystąpił nieoczekiwany błąd (-125)";

        } else if (e.getCause() instanceof AudioTrack.InitializationException || e.getCause() instanceof AudioTrack.WriteException ||
                e.getCause() instanceof AudioTrack.InvalidAudioTrackTimestampException) {

            msg = "Błąd audio (-126)";

        } else if (e.getCause() instanceof KeysExpiredException) {
            msg = "Błąd. Wygasł klucz DRM (-128)";

        } else if (e.getCause() instanceof NotProvisionedException) {
            msg = "Błąd certyfikatu (-129)";

        } else if (e.getCause() instanceof DeniedByServerException) {
            msg = "Błąd serwera (-130)";

        } else if (e.getCause() instanceof BehindLiveWindowException) {
            msg = "Błąd podczas odtwarzania materiału video (-131)";

        } else if (e.getCause() instanceof UnrecognizedInputFormatException) {
            msg = "Błąd danych (-132)";

        } else if (e.getCause() instanceof UnsupportedEncodingException) {
            msg = "Błąd parsowania danych strumienia video (-133)";

        } else if (e.getCause() instanceof CacheDataSink.CacheDataSinkException) {
            // These four data-source exception types share one message text but get distinct
            // codes, -135 to -138, so only the code tells them apart.
            msg = "Błąd odczytu danych strumienia video (-135)";

        } else if (e.getCause() instanceof AssetDataSource.AssetDataSourceException) {
            msg = "Błąd odczytu danych strumienia video (-136)";

        } else if (e.getCause() instanceof ContentDataSource.ContentDataSourceException) {
            msg = "Błąd odczytu danych strumienia video (-137)";

        } else if (e.getCause() instanceof FileDataSource.FileDataSourceException) {
            msg = "Błąd odczytu danych strumienia video (-138)";

        } else if (e.getCause() instanceof Loader.UnexpectedLoaderException) {
            msg = "Błąd podczas ładowania strumienia video (-139)";

        } else if (e.getCause() instanceof PriorityTaskManager.PriorityTooLowException) {
            msg = "Błąd zarządzania priorytetami operacji (-140)";

        } else if (e.getCause() instanceof UdpDataSource.UdpDataSourceException) {
            msg = "Błąd parsowania danych strumienia video (-141)";

        } else if (e.getCause() instanceof IllegalStateException) {

            if (e.getCause().getMessage() != null) {
                // An IllegalStateException cause is split only by whether it carries a message:
                // -142 with one, -143 without.
                msg = "Błąd danych (-142)";

            } else {
                msg = "Błąd danych (-143)";
            }

        } else if (e.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
            msg = "Błąd kodeka (-144)";

        } else if (e.getCause() instanceof MediaCodec.CodecException) {

            MediaCodec.CodecException ex = (MediaCodec.CodecException) e.getCause();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                switch (ex.getErrorCode()) {

                    case MediaCodec.CodecException.ERROR_INSUFFICIENT_RESOURCE:
                        msg = "Błąd kodeka (-145)";
                        break;
                    case MediaCodec.CodecException.ERROR_RECLAIMED:
                        msg = "Błąd kodeka (-146)";
                        break;

                    default:
                        msg = "Błąd kodeka (-147)";
                        break;
                }

            } else {
                msg = "Błąd kodeka (-147)";
            }


        } else {
            // Also reached when getCause() is null, because every instanceof test above is false
            // for null.
            msg = "Nieznany błąd (-123)";
        }

        return msg;
    }
}
