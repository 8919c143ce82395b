/*
 * Builds an AccepCasePacketExtension from the case element the parser is positioned on, reading
 * only that element's attributes. It writes a self-closing copy of the tag into packetContent,
 * holding the namespace and whichever of cid, pheader and pname are present, and then copies the
 * three raw values into the extension's fields. The parser is never advanced here, so no child
 * elements or text of the element are read or kept.
 */
package com.cydavio.smack.extension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * 扩展元素解析器
 *
 */
public class CaseExtensionProvider implements PacketExtensionProvider {

    public CaseExtensionProvider() 
    {
    }

    /**
     * Attributes are looked up with a null namespace, so each one is matched by its local name
     * only.
     */
    @Override
    public PacketExtension parseExtension(final XmlPullParser parser) throws Exception {
        AccepCasePacketExtension myPacketExtension = new AccepCasePacketExtension();
        
         StringBuffer packetContent = new StringBuffer();
         
         packetContent.append("<").append(myPacketExtension.getElementName())
         .append(" xmlns=\"").append(myPacketExtension.getNamespace()).append("\"");
         
         // Each value is XML-escaped before being placed inside double quotes, so a quote or
         // ampersand in the value cannot break the rebuilt tag; a missing attribute is left out.
         if (parser.getAttributeValue(null, AccepCasePacketExtension.cidElement) != null)
             packetContent.append(" "+AccepCasePacketExtension.cidElement+"=\"").append(StringUtils.escapeForXML(parser.getAttributeValue(null, AccepCasePacketExtension.cidElement))).append("\"");
         if (parser.getAttributeValue(null, AccepCasePacketExtension.pheaderElement) != null)
             packetContent.append(" "+AccepCasePacketExtension.pheaderElement+"=\"").append(StringUtils.escapeForXML(parser.getAttributeValue(null, AccepCasePacketExtension.pheaderElement))).append("\"");
         if (parser.getAttributeValue(null, AccepCasePacketExtension.pnameElement) != null)
             packetContent.append(" "+AccepCasePacketExtension.pnameElement+"=\"").append(StringUtils.escapeForXML(parser.getAttributeValue(null, AccepCasePacketExtension.pnameElement))).append("\"");
         // The tag is closed as empty, so a case element that has content is rebuilt without that
         // content.
         packetContent.append("/>");
         
         // The fields receive the values as the parser returned them, or null for an absent
         // attribute, while packetContent holds the escaped text.
         myPacketExtension.setCid(parser.getAttributeValue(null, AccepCasePacketExtension.cidElement));
         myPacketExtension.setPheader(parser.getAttributeValue(null, AccepCasePacketExtension.pheaderElement));
         myPacketExtension.setPname(parser.getAttributeValue(null, AccepCasePacketExtension.pnameElement));
         myPacketExtension.setPacketContent(packetContent);
        
        return myPacketExtension;
    }
}
