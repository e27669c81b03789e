package com.jallevan.playreadydrm.ttml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParserException;

@RunWith(RobolectricTestRunner.class)
public class TTMLTest {

    private static final String DOC = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
            + "<tt xmlns=\"http://www.w3.org/ns/ttml\" xmlns:tts=\"http://www.w3.org/ns/ttml#styling\""
            + " xmlns:ttm=\"http://www.w3.org/ns/ttml#metadata\" xmlns:ttp=\"http://www.w3.org/ns/ttml#parameter\""
            + " ttp:frameRate=\"25\" ttp:tickRate=\"10000000\" xml:lang=\"pl\">\n"
            + " <head>\n"
            + "  <metadata><ttm:title>Title</ttm:title><ttm:agent type=\"person\"><ttm:name>Agent</ttm:name></ttm:agent></metadata>\n"
            + "  <styling><style xml:id=\"s1\" tts:color=\"white\"/></styling>\n"
            + " </head>\n"
            + " <body style=\"s1\">\n"
            + "  <div begin=\"10s\">\n"
            + "   <p begin=\"00:00:01.500\" end=\"00:00:03:10\">One <span tts:fontStyle=\"italic\">two\n"
            + "     <span>three</span></span> <br/> four</p>\n"
            + "   <p begin=\"5000000t\" end=\"0.1h\">\n      Five\n   </p>\n"
            + "  </div>\n"
            + "  <div begin=\"00:01:00\" end=\"2m\">\n"
            + "   <p begin=\"75f\"><metadata><ttm:desc>hidden</ttm:desc></metadata>Six</p>\n"
            + "  </div>\n"
            + " </body>\n"
            + "</tt>\n";

    private static void assertCue(TTML.Cue cue, long begin, long end, String text) {
        assertEquals(begin, cue.begin);
        assertEquals(end, cue.end);
        assertEquals(text, cue.text);
    }

    /** Cues in document order, times relative to the enclosing div, spans and br in the text, the head skipped. */
    @Test
    public void parseGivesTimedCues() throws Exception {
        List<TTML.Cue> cues = TTML.parse(DOC);
        assertEquals(3, cues.size());
        // Clock times with a fraction and with frames (10 of 25)
        assertCue(cues.get(0), 11500, 13400, "One two three\nfour");
        // Ticks and hours
        assertCue(cues.get(1), 10500, 370000, "Five");
        // Frames; no end: ends with the div; metadata text is not shown
        assertCue(cues.get(2), 63000, 120000, "Six");
        // An offset time needs a metric
        assertThrows(XmlPullParserException.class, () -> TTML.parse(
                "<tt xmlns=\"http://www.w3.org/ns/ttml\"><body><p begin=\"5\">x</p></body></tt>"));
    }
}
