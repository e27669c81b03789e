package com.jallevan.playreadydrm.ttml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// [§8.2.3] The 'agent' element information item, with its 'name' and 'actor' children.
class Agent extends Metadata
{
    private Agent() {
    }

    /**
     * Reads the attributes of the current start tag and walks to the closing 'agent' tag; the
     * text of the first 'name' child becomes the content.
     */
    public static Agent parse(XmlPullParser xpp) throws XmlPullParserException, IOException
    {
        Agent agent = new Agent();
        int eventType;

        agent.parseXML(xpp);
        agent.ttsAtribute = Util.getAttributeValues(xpp, "http://www.w3.org/ns/ttml#styling");
        agent.type = MetaDataType.AGENT;

        eventType = xpp.next();

        while( XmlPullParser.END_DOCUMENT != eventType )
        {
            if( XmlPullParser.START_TAG == eventType && "name".equals(xpp.getName()) && null == agent.content )
            {
                if( xpp.next() == XmlPullParser.TEXT )
                {
                    agent.content = new PCDATA(xpp.getText());
                }
            }
            else if( XmlPullParser.END_TAG == eventType && "agent".equals(xpp.getName()) )
            {
                break;
            }
            eventType = xpp.next();
        }
        return agent;
    }
}
