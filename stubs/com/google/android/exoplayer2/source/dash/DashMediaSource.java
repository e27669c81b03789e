/*
 * Stand-in for ExoPlayer r2.5's DashMediaSource: loads the MPD at the URI through the given data
 * source factory and reads, from its first Period, the duration (mediaPresentationDuration, none
 * when type="dynamic"), each AdaptationSet as a TrackGroup of its Representations' Formats (id,
 * mimeType, bandwidth, width, height, lang; a set's attributes stand for its Representations'),
 * and ContentProtection as "needs a key" (the init data is its cenc:pssh, empty when it has none).
 * Media segments are not loaded. A manifest that cannot be read is a ParserException.
 */
package com.google.android.exoplayer2.source.dash;

import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Base64;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.util.Util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public final class DashMediaSource implements MediaSource {

    private static final Pattern DURATION = Pattern.compile("P(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:([\\d.]+)S)?)?");

    private final Uri manifestUri;
    private final DataSource.Factory manifestDataSourceFactory;
    private final Handler eventHandler;
    private final AdaptiveMediaSourceEventListener eventListener;

    public DashMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
                           DefaultDashChunkSource.Factory chunkSourceFactory, Handler eventHandler,
                           AdaptiveMediaSourceEventListener eventListener) {
        // chunkSourceFactory is not kept, since no segments are loaded, unlike ExoPlayer's
        // DashMediaSource, which uses it to build the chunk sources that fetch them.
        this.manifestUri = manifestUri;
        this.manifestDataSourceFactory = manifestDataSourceFactory;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    public Timeline loadTimeline() throws IOException {
        final DataSpec dataSpec = new DataSpec(manifestUri);
        long startMs = SystemClock.elapsedRealtime();
        try {
            final byte[] manifest = Util.toByteArray(manifestDataSourceFactory.createDataSource(), dataSpec);
            Timeline timeline = parse(manifest);
            final long loadDurationMs = SystemClock.elapsedRealtime() - startMs;
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onLoadCompleted(dataSpec, loadDurationMs, manifest.length);
                }
            });
            return timeline;
        } catch (final IOException e) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onLoadError(dataSpec, e);
                }
            });
            throw e;
        }
    }

    private static Timeline parse(byte[] manifest) throws ParserException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element mpd = factory.newDocumentBuilder().parse(new ByteArrayInputStream(manifest)).getDocumentElement();
            if (!"MPD".equals(mpd.getLocalName())) {
                throw new ParserException("Not an MPD: " + mpd.getLocalName());
            }
            boolean dynamic = "dynamic".equals(mpd.getAttribute("type"));
            long durationMs = dynamic ? C.TIME_UNSET : parseDuration(mpd.getAttribute("mediaPresentationDuration"));
            List<TrackGroup> groups = new ArrayList<>();
            byte[] drmInitData = null;
            List<Element> periods = children(mpd, "Period");
            List<Element> sets = periods.isEmpty() ? periods : children(periods.get(0), "AdaptationSet");
            for (Element set : sets) {
                List<Format> formats = new ArrayList<>();
                for (Element representation : children(set, "Representation")) {
                    formats.add(new Format(representation.getAttribute("id"), attribute(representation, set, "mimeType"),
                            number(representation.getAttribute("bandwidth")), number(attribute(representation, set, "width")),
                            number(attribute(representation, set, "height")), attribute(representation, set, "lang")));
                }
                if (!formats.isEmpty()) {
                    groups.add(new TrackGroup(formats.toArray(new Format[0])));
                }
                NodeList protections = set.getElementsByTagNameNS("*", "ContentProtection");
                if (protections.getLength() > 0 && drmInitData == null) {
                    NodeList pssh = ((Element) protections.item(0)).getElementsByTagNameNS("*", "pssh");
                    drmInitData = pssh.getLength() == 0 ? new byte[0]
                            : Base64.decode(pssh.item(0).getTextContent().trim(), Base64.DEFAULT);
                }
            }
            return new Timeline(durationMs, dynamic, new TrackGroupArray(groups.toArray(new TrackGroup[0])), drmInitData);
        } catch (SAXException | ParserConfigurationException | IllegalArgumentException | IOException e) {
            throw e instanceof ParserException ? (ParserException) e : new ParserException(e);
        }
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> out = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && name.equals(node.getLocalName())) {
                out.add((Element) node);
            }
        }
        return out;
    }

    /** The Representation's attribute, else its AdaptationSet's, else null. */
    private static String attribute(Element representation, Element set, String name) {
        String value = representation.hasAttribute(name) ? representation.getAttribute(name) : set.getAttribute(name);
        return value.isEmpty() ? null : value;
    }

    private static int number(String value) {
        return value == null || value.isEmpty() ? Format.NO_VALUE : Integer.parseInt(value);
    }

    /** An xs:duration of days, hours, minutes and seconds, such as PT1M30.5S. */
    private static long parseDuration(String value) throws ParserException {
        if (value.isEmpty()) {
            return C.TIME_UNSET;
        }
        Matcher m = DURATION.matcher(value);
        // Years, months and a leading minus sign do not match and become a ParserException, unlike
        // ExoPlayer's xs:duration parsing, which accepts them.
        if (!m.matches()) {
            throw new ParserException("Bad duration: " + value);
        }
        double seconds = (m.group(1) == null ? 0 : Long.parseLong(m.group(1)) * 86400)
                + (m.group(2) == null ? 0 : Long.parseLong(m.group(2)) * 3600)
                + (m.group(3) == null ? 0 : Long.parseLong(m.group(3)) * 60)
                + (m.group(4) == null ? 0 : Double.parseDouble(m.group(4)));
        return (long) (seconds * 1000);
    }
}
