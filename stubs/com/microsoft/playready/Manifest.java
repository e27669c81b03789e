/*
 * Stand-in helper of the PlayReady v1 and v3 player stand-ins (not an API of the library): reads the
 * manifest at a URL, a Smooth Streaming manifest or a DASH MPD, into streams, quality levels and
 * fragments, and acquires the licence when the manifest holds a PlayReady protection header.
 */
package com.microsoft.playready;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

public final class Manifest {

    private static final Pattern FAULT_STATUS = Pattern.compile("Fault>.*<StatusCode>(?:0x)?(\\w+)</StatusCode>", Pattern.DOTALL);

    public boolean live;
    public long durationMs;
    /** The protection header's text; null when the content is clear. */
    public String protectionHeader;
    public final List<Stream> streams = new ArrayList<>();

    public static final class Stream {
        /** "video", "audio" or "text". */
        public String type;
        public String name;
        public String subtype = "";
        public String language = "";
        public final List<Level> levels = new ArrayList<>();
        /** Each fragment's start and duration, in units of timescale per second. */
        final List<long[]> chunks = new ArrayList<>();
        long timescale;
        URL base;
        String urlTemplate;

        public int getFragmentCount() {
            return chunks.size();
        }

        public long getFragmentStartMicros(int index) {
            return chunks.get(index)[0] * 1000000 / timescale;
        }

        public long getFragmentDurationMicros(int index) {
            return chunks.get(index)[1] * 1000000 / timescale;
        }

        /** The URL of a fragment in the first quality level, from the stream's Url template. */
        public String getFragmentUrl(int index) {
            String url = urlTemplate
                    .replace("{bitrate}", String.valueOf(levels.get(0).bitrate))
                    .replace("{Bitrate}", String.valueOf(levels.get(0).bitrate))
                    .replace("{start time}", String.valueOf(chunks.get(index)[0]))
                    .replace("{start_time}", String.valueOf(chunks.get(index)[0]));
            try {
                return new URL(base, url).toString();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class Level {
        public long bitrate;
        public String fourCC = "";
        public int audioTag, channels, samplingRate, bitsPerSample, packetSize, width, height;
        public String codecPrivateData = "";
    }

    public static Manifest load(String url) throws IOException {
        URL base = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) base.openConnection();
        try (InputStream in = connection.getInputStream()) {
            Element root = parse(in);
            return "MPD".equals(root.getLocalName()) ? dash(root, base) : smooth(root, base);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Asks the plugin for the licence of the protection header; a SOAP Fault in the answer becomes a
     * DrmException that ends in the fault's StatusCode.
     */
    public void acquireLicence(SimpleLicenseAcquisitionPlugin plugin) throws Exception {
        byte[] challenge = protectionHeader.getBytes(StandardCharsets.UTF_8);
        String answer = new String(plugin.doLicenseRequest(challenge, plugin.getChallengeCustomData()), StandardCharsets.UTF_8);
        Matcher fault = FAULT_STATUS.matcher(answer);
        if (fault.find()) {
            throw new DrmException("Licence acquisition failed: 0x" + fault.group(1));
        }
    }

    private static Element parse(InputStream in) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(in).getDocumentElement();
        } catch (Exception e) {
            throw new IOException("Bad manifest", e);
        }
    }

    private static Manifest smooth(Element root, URL base) {
        Manifest m = new Manifest();
        long timescale = number(root, "TimeScale", 10000000);
        m.live = "TRUE".equalsIgnoreCase(root.getAttribute("IsLive"));
        m.durationMs = number(root, "Duration", 0) * 1000 / timescale;
        for (Element header : elements(root, "ProtectionHeader")) {
            m.protectionHeader = header.getTextContent().trim();
        }
        for (Element index : elements(root, "StreamIndex")) {
            Stream s = new Stream();
            s.type = index.getAttribute("Type").toLowerCase();
            s.name = index.getAttribute("Name");
            s.subtype = index.getAttribute("Subtype");
            s.language = index.getAttribute("Language");
            s.timescale = number(index, "TimeScale", timescale);
            s.base = base;
            s.urlTemplate = index.getAttribute("Url");
            for (Element q : elements(index, "QualityLevel")) {
                Level l = new Level();
                l.bitrate = number(q, "Bitrate", 0);
                l.fourCC = q.getAttribute("FourCC");
                l.width = (int) number(q, "MaxWidth", 0);
                l.height = (int) number(q, "MaxHeight", 0);
                l.audioTag = (int) number(q, "AudioTag", 0);
                l.channels = (int) number(q, "Channels", 0);
                l.samplingRate = (int) number(q, "SamplingRate", 0);
                l.bitsPerSample = (int) number(q, "BitsPerSample", 0);
                l.packetSize = (int) number(q, "PacketSize", 0);
                l.codecPrivateData = q.getAttribute("CodecPrivateData");
                s.levels.add(l);
            }
            // A chunk without t starts where the one before it ends
            long t = 0;
            for (Element c : elements(index, "c")) {
                t = number(c, "t", t);
                long d = number(c, "d", 0);
                s.chunks.add(new long[]{t, d});
                t += d;
            }
            m.streams.add(s);
        }
        return m;
    }

    private static Manifest dash(Element root, URL base) {
        Manifest m = new Manifest();
        m.live = "dynamic".equals(root.getAttribute("type"));
        if (root.hasAttribute("mediaPresentationDuration")) {
            m.durationMs = java.time.Duration.parse(root.getAttribute("mediaPresentationDuration")).toMillis();
        }
        for (Element protection : elements(root, "ContentProtection")) {
            if (protection.getAttribute("schemeIdUri").toLowerCase().contains("9a04f079")) {
                m.protectionHeader = protection.getTextContent().trim();
            }
        }
        for (Element set : elements(root, "AdaptationSet")) {
            Stream s = new Stream();
            String mime = set.getAttribute("mimeType");
            s.type = set.hasAttribute("contentType") ? set.getAttribute("contentType")
                    : mime.contains("ttml") || mime.startsWith("text") ? "text" : mime.replaceAll("/.*", "");
            s.language = set.getAttribute("lang");
            s.name = s.language.isEmpty() ? s.type : s.language;
            // One fragment: the whole presentation, at the first representation's BaseURL
            s.timescale = 1000;
            s.chunks.add(new long[]{0, m.durationMs});
            s.base = base;
            for (Element r : elements(set, "Representation")) {
                Level l = new Level();
                l.bitrate = number(r, "bandwidth", 0);
                l.fourCC = r.getAttribute("codecs").replaceAll("\\..*", "");
                l.width = (int) number(r, "width", 0);
                l.height = (int) number(r, "height", 0);
                l.samplingRate = (int) number(r, "audioSamplingRate", 0);
                s.levels.add(l);
                if (s.urlTemplate == null) {
                    List<Element> urls = elements(r, "BaseURL");
                    s.urlTemplate = urls.isEmpty() ? "" : urls.get(0).getTextContent().trim();
                }
            }
            m.streams.add(s);
        }
        return m;
    }

    private static List<Element> elements(Element parent, String localName) {
        NodeList nodes = parent.getElementsByTagNameNS("*", localName);
        List<Element> list = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            list.add((Element) nodes.item(i));
        }
        return list;
    }

    private static long number(Element element, String attribute, long fallback) {
        return element.hasAttribute(attribute) ? Long.parseLong(element.getAttribute(attribute)) : fallback;
    }
}
