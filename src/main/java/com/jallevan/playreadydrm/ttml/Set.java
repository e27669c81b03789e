/*
 * Builds a set animation from the parser positioned on its start tag, reading events until the end
 * tag with the same name or the end of the document. Each child that Metadata.isMetaData accepts
 * goes to Metadata.parse and is added to metadataTable. Other tags are skipped, so their content
 * is ignored.
 */
package com.jallevan.playreadydrm.ttml;

import java.io.IOException;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// The 'set' element information item functions like a non-interpolating (discrete) animation
// element information item, and is of type animation. It may have metadata items (agent,
// copyright, desc, or title) as children.
class Set extends Animation
{
    protected Set(XmlPullParser xpp) throws XmlPullParserException, IOException
    {
        int eventType;
        // The name is read before the parser advances so the loop can recognise the matching
        // closing tag.
        String root = xpp.getName();

        parseExtraXML(xpp);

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
                        if( Metadata.isMetaData( tag ) )
                        {
                            // Because the table is created only when needed, getMetadataTable
                            // returns null rather than an empty vector when there are no metadata
                            // children.
                            if( null == metadataTable )
                            {
                                metadataTable = new Vector<Metadata>();
                            }
                            Metadata metadata = Metadata.parse(xpp);
                            metadataTable.add( metadata );
                        }
                    }
                    break;
                }
                case XmlPullParser.END_TAG:
                {
                    String tag = xpp.getName();
                    if( null != tag && tag.equals(root) )
                    {
                        // Returning here leaves the parser on this end tag, so the caller's next
                        // read moves past it.
                        return;
                    }
                    break;
                }
            }
            eventType = xpp.next();
        }
    }
    protected Vector<Metadata> metadataTable;

    public Vector<Metadata> getMetadataTable() {
        return metadataTable;
    }
}
