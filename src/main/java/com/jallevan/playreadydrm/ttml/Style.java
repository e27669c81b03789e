package com.jallevan.playreadydrm.ttml;

import org.xmlpull.v1.XmlPullParser;

// [§8.1.1] The 'style' element information item defines a single style specification.
class Style extends XML
{
    private Style() {
    }

    /**
     * Reads the attributes of the current start tag. The parser is not advanced.
     */
    public static Style parse(XmlPullParser xpp)
    {
        Style style = new Style();

        style.parseXML(xpp);
        return style;
    }
}
