package com.jallevan.playreadydrm.ttml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import android.util.Xml;

// Reads a TTML document into timed cues: the head goes through Styling and Metadata, each 'p'
// of the body becomes one cue.
public class TTML
{
    static final String PARAMETER_NAMESPACE = "http://www.w3.org/ns/ttml#parameter";

    public static class Cue
    {
        /** Milliseconds from the start of the document. */
        public long begin;
        /** Milliseconds; Long.MAX_VALUE when neither the 'p' nor its ancestors end. */
        public long end;
        /** Text of the 'p' and its spans, whitespace collapsed, 'br' as "\n". */
        public String text;
    }

    /**
     * Cues in document order. A 'begin' or 'end' (clock time hh:mm:ss[.fff|:frames] or offset
     * time with h, m, s, ms, f or t) is relative to the begin of the enclosing body or div; an
     * element without 'end' ends with its parent.
     */
    public static List<Cue> parse(String ttmlXml) throws XmlPullParserException, IOException
    {
        List<Cue> cues = new ArrayList<Cue>();
        // Begin and end of each open element of the body
        Stack<long[]> times = new Stack<long[]>();
        Stack<String> names = new Stack<String>();
        double frameRate = 30;
        double tickRate = 1;
        Cue cue = null;
        StringBuilder text = null;
        int eventType;

        XmlPullParser xpp = Xml.newPullParser();
        xpp.setInput(new StringReader(ttmlXml));

        eventType = xpp.getEventType();

        while( XmlPullParser.END_DOCUMENT != eventType )
        {
            switch( eventType )
            {
                case XmlPullParser.START_TAG:
                {
                    String tag = xpp.getName();
                    if( tag.equals("tt") )
                    {
                        String rate = xpp.getAttributeValue(PARAMETER_NAMESPACE, "frameRate");
                        if( null != rate )
                        {
                            frameRate = Double.parseDouble(rate);
                            tickRate = frameRate;
                        }
                        rate = xpp.getAttributeValue(PARAMETER_NAMESPACE, "tickRate");
                        if( null != rate )
                        {
                            tickRate = Double.parseDouble(rate);
                        }
                    }else if( tag.equals("body") || !times.empty() )
                    {
                        long parentBegin = times.empty() ? 0 : times.peek()[0];
                        long parentEnd = times.empty() ? Long.MAX_VALUE : times.peek()[1];
                        String begin = xpp.getAttributeValue(null, "begin");
                        String end = xpp.getAttributeValue(null, "end");
                        long[] time = new long[] {
                                parentBegin + (null == begin ? 0 : parseTime(begin, frameRate, tickRate)),
                                null == end ? parentEnd : parentBegin + parseTime(end, frameRate, tickRate) };
                        times.push(time);
                        names.push(tag);

                        if( tag.equals("p") )
                        {
                            cue = new Cue();
                            cue.begin = time[0];
                            cue.end = time[1];
                            text = new StringBuilder();
                        }else if( tag.equals("br") && null != text )
                        {
                            text.append('\n');
                        }
                    }else if( tag.equals("styling") )
                    {
                        Styling.parse(xpp);
                    }else if( tag.equals("metadata") || Metadata.isMetaData(tag) )
                    {
                        Metadata.parse(xpp);
                    }
                    break;
                }
                case XmlPullParser.TEXT:
                {
                    // Only the text of the 'p' and its spans, not of metadata or set children
                    if( null != text && (names.peek().equals("p") || names.peek().equals("span")) )
                    {
                        text.append(xpp.getText().replaceAll("\\s+", " "));
                    }
                    break;
                }
                case XmlPullParser.END_TAG:
                {
                    if( !times.empty() )
                    {
                        times.pop();
                        names.pop();
                        if( xpp.getName().equals("p") && null != cue )
                        {
                            cue.text = text.toString().replaceAll(" +", " ").replaceAll(" ?\n ?", "\n").trim();
                            cues.add(cue);
                            cue = null;
                            text = null;
                        }
                    }
                    break;
                }
            }
            eventType = xpp.next();
        }
        return cues;
    }

    /**
     * Milliseconds of a clock time (hh:mm:ss, hh:mm:ss.fff or hh:mm:ss:frames) or of an offset
     * time (a count with the metric h, m, s, ms, f or t).
     */
    static long parseTime(String expression, double frameRate, double tickRate) throws XmlPullParserException
    {
        String time = expression.trim();
        try
        {
            String[] parts = time.split(":");
            if( parts.length == 3 || parts.length == 4 )
            {
                double seconds = Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Double.parseDouble(parts[2]);
                if( parts.length == 4 )
                {
                    seconds += Double.parseDouble(parts[3]) / frameRate;
                }
                return Math.round(seconds * 1000);
            }
            int metric = time.length();
            while( metric > 0 && Character.isLetter(time.charAt(metric - 1)) )
            {
                metric--;
            }
            double count = Double.parseDouble(time.substring(0, metric));
            switch( time.substring(metric) )
            {
                case "h": return Math.round(count * 3600000);
                case "m": return Math.round(count * 60000);
                case "s": return Math.round(count * 1000);
                case "ms": return Math.round(count);
                case "f": return Math.round(count * 1000 / frameRate);
                case "t": return Math.round(count * 1000 / tickRate);
            }
        }
        catch( NumberFormatException e )
        {
        }
        throw new XmlPullParserException("Bad time expression: " + expression);
    }
}
