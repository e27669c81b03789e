package com.jallevan.playreadydrm.ttml;

import org.xmlpull.v1.XmlPullParser;

class Util
{
    /**
     * Collects the attributes of the current start tag that are in the given namespace. The
     * parser is not advanced.
     */
    public static TTSAtribute getAttributeValues(XmlPullParser xpp, String namespace)
    {
        TTSAtribute attributes = new TTSAtribute();

        for( int i = 0; i < xpp.getAttributeCount(); i++ )
        {
            if( namespace.equals(xpp.getAttributeNamespace(i)) )
            {
                attributes.put(xpp.getAttributeName(i), xpp.getAttributeValue(i));
            }
        }
        return attributes;
    }
}
