package com.jallevan.playreadydrm.ttml;

import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParser;

// Base of the TTML element items: the 'xml:id', 'xml:lang' and 'xml:space' attributes that every
// element information item may carry.
abstract class XML
{
    static final String XML_NAMESPACE = "http://www.w3.org/XML/1998/namespace";

    protected String id;
    protected String lang;
    protected String space;
    protected Hashtable<String, String> extraAttributes;

    /**
     * Reads the xml attributes of the current start tag. The parser is not advanced.
     */
    protected void parseXML(XmlPullParser xpp)
    {
        id = xpp.getAttributeValue(XML_NAMESPACE, "id");
        lang = xpp.getAttributeValue(XML_NAMESPACE, "lang");
        space = xpp.getAttributeValue(XML_NAMESPACE, "space");
    }

    /**
     * As parseXML, and keeps the attributes in no namespace (begin, end, dur, ...) by name. The
     * parser is not advanced.
     */
    protected void parseExtraXML(XmlPullParser xpp)
    {
        parseXML(xpp);
        extraAttributes = new Hashtable<String, String>();
        for( int i = 0; i < xpp.getAttributeCount(); i++ )
        {
            String namespace = xpp.getAttributeNamespace(i);
            if( null == namespace || namespace.length() == 0 )
            {
                extraAttributes.put(xpp.getAttributeName(i), xpp.getAttributeValue(i));
            }
        }
    }
}
