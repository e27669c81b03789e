/*
 * Builds a styling container from the parser positioned on its start tag. Style children go
 * through Style.parse into styleTable, and metadata items go through Metadata.parse into
 * metadataTable. The constructor is private, so the static parse is the only way to get an
 * instance, and it runs parseStyling once on a new object. Reading stops at the end tag with the
 * starting tag's name or at the end of the document, and leaves the parser on that end tag.
 */
package com.jallevan.playreadydrm.ttml;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// [§8.3.3] The 'styling' element information item is a container item of type styling. It
// contains style and metadata children elements. It may have an 'id' attribute.
class Styling extends XML
{
    private Styling() {
    }

    private void parseStyling(XmlPullParser xpp) throws XmlPullParserException, IOException
    {
        int eventType;

        String root = xpp.getName();
        parseXML(xpp);

        eventType = xpp.next();

        while( XmlPullParser.END_DOCUMENT != eventType )
        {
            switch( eventType )
            {
                case XmlPullParser.START_DOCUMENT:
                {
                    break;
                }
                case XmlPullParser.START_TAG:
                {
                    String tag = xpp.getName();
                    if( null != tag )
                    {
                        // A 'metadata' wrapper is not parsed itself; it only creates
                        // metadataTable, and its children reach the branch below as later start
                        // tags.
                        if (tag.equals("metadata")) {
                            if (null == metadataTable) {
                                metadataTable = new Vector<Metadata>();
                            }
                        } else {
                            if( Metadata.isMetaData( tag ) )
                            {
                                Metadata metadata = Metadata.parse(xpp);
                                // Metadata items that appear before any 'metadata' start tag are
                                // still parsed, which consumes their events, but they are dropped
                                // because metadataTable is still null; for example, a bare 'title'
                                // directly under styling is not stored.
                                if ((null != metadataTable) && (null != metadata)) {
                                    metadataTable.add(metadata);
                                }
                            }else if( tag.equals("style") )
                            {
                                if( null == styleTable )
                                {
                                    // The table is created only when the first style child
                                    // appears, so getStyleTable returns null when there is none.
                                    styleTable = new Vector<Style>(  );
                                }
                                Style style = Style.parse(xpp);
                                if( (null != style) && (null != styleTable))
                                {
                                    styleTable.add( style );
                                }
                            }
                        }
                    }
                    break;
                }
                case XmlPullParser.END_TAG:
                {
                    String tag = xpp.getName();
                    if (null != tag && tag.equals(root)) {
                        return;
                    }
                    break;
                }
            }
            eventType = xpp.next();
        }
    }

    public static Styling parse(XmlPullParser xpp) throws XmlPullParserException, IOException
    {
        Styling styling;

        styling = new Styling();
        styling.parseStyling(xpp);
        return styling;
    }

    protected Vector<Metadata> metadataTable;

    protected Vector<Style> styleTable;

    public Vector<Metadata> getMetadataTable() {
        return metadataTable;
    }

    public Vector<Style> getStyleTable() {
        return styleTable;
    }
}
