package com.jallevan.playreadydrm.ttml;

import org.xmlpull.v1.XmlPullParser;

// [§8.1.1] The 'style' element information item defines a single style specification: its
// tts: attributes and the ids of the styles it refers to in its 'style' attribute.
class Style extends XML
{
    private Style() {
    }

    protected TTSAtribute ttsAtribute;
    protected String style;

    /**
     * Reads the attributes of the current start tag. The parser is not advanced.
     */
    public static Style parse(XmlPullParser xpp)
    {
        Style style = new Style();

        style.parseXML(xpp);
        style.ttsAtribute = Util.getAttributeValues(xpp, "http://www.w3.org/ns/ttml#styling");
        style.style = xpp.getAttributeValue(null, "style");
        return style;
    }
}
