package com.jallevan.playreadydrm.ttml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// [§8.2.2] The 'metadata' element information item annotates its containing information items
// with arbitrary metadata. This element is of type metadata.
// [§8.2.3] The 'agent' element information item semantically represents an entity (a person,
// group of persons, or a software agent) responsible for some part of the content of a document.
// This element is of type metadata.
// [§8.2.4] The 'copyright' element information item specifies a copyright statement. This element
// is of type metadata.
// [§8.2.5] The 'desc' element information item specifies a description of its immediate
// parent element. This element is of type metadata.
// [§8.2.6] The 'title' element information item specifies a title. This element is of type metadata.
class Metadata extends XML
{
    enum MetaDataType {
        TOP,
        ACTOR,
        AGENT,
        COPYRIGHT,
        DESC,
        NAME,
        TITLE
    }

    protected Metadata() {
    }

    protected TTSAtribute ttsAtribute;
    protected MetaDataType type;
    protected PCDATA content;

    /**
     * Reads the attributes of the current start tag. For child items the parser is advanced one
     * event; if that event is text it becomes the content, otherwise content stays null and the
     * event is still consumed.
     */
    private void parseMetadata(XmlPullParser xpp, MetaDataType type) throws XmlPullParserException, IOException
    {
        parseXML(xpp);
        ttsAtribute = Util.getAttributeValues(xpp,"http://www.w3.org/ns/ttml#styling");
        this.type = type;

        // Only the child metadata items carry text content
        if( MetaDataType.TOP != type )
        {
            if( xpp.next() == XmlPullParser.TEXT )
            {
                content = new PCDATA(xpp.getText());
            }
        }
    }

    /**
     * Dispatches on the current tag name. A null or unlisted name returns a fresh Metadata with
     * null type and content and no attributes read.
     */
    public static Metadata parse(XmlPullParser xpp) throws XmlPullParserException, IOException
    {
        Metadata metadata;

        metadata = new Metadata();

        String root = xpp.getName();

        if( null != root )
        {
            if( root.equals("metadata") ) {
                metadata.parseMetadata(xpp, MetaDataType.TOP);
            }else if( root.equals("agent") )
            {
                metadata = Agent.parse(xpp);
            }else if( root.equals("copyright")) {
                metadata.parseMetadata(xpp, MetaDataType.COPYRIGHT);
            }else if( root.equals("desc")) {
                metadata.parseMetadata(xpp, MetaDataType.DESC);
            }else if( root.equals("title")) {
                metadata.parseMetadata(xpp, MetaDataType.TITLE);
            }
        }

        return metadata;

    }

    /**
     * 'metadata' itself is not listed, because callers treat it as a container. A null name throws
     * NullPointerException, so callers check for null first.
     */
    public static boolean isMetaData(String root)
    {
        if( root.equals("agent") ||
                root.equals("copyright")||
                root.equals("desc")||
                root.equals("title"))
        {
            return true;
        }
        return false;
    }

    public TTSAtribute getTtsAtribute() {
        return ttsAtribute;
    }

    public MetaDataType getType() {
        return type;
    }

    public PCDATA getContent() {
        return content;
    }
}
