/*
 * Builds an AcceptMediaPacketExtension from the media element under the parser, reading only its
 * attributes. Type, att, thumb, width and height are written into a rebuilt self-closing tag
 * stored as packetContent, and the same values are then parsed into typed fields. The integer
 * fields must be numeric, while duration falls back to 0.0 when it is absent or empty.
 */
package com.cydavio.smack.extension;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * 扩展元素解析器
 *
 */
public class MediaExtensionProvider implements PacketExtensionProvider {

    public MediaExtensionProvider() 
    {
    }

    @Override
    public PacketExtension parseExtension(final XmlPullParser parser) throws Exception {
        AcceptMediaPacketExtension myPacketExtension = new AcceptMediaPacketExtension();
        
         StringBuffer packetContent = new StringBuffer();
         
         packetContent.append("<").append(myPacketExtension.getElementName())
         .append(" xmlns=\"").append(myPacketExtension.getNamespace()).append("\"");
         
         // Attributes are emitted in a fixed order (type, att, thumb, width, height, duration),
         // whatever order the incoming element used.
         packetContent.append(" "+AcceptMediaPacketExtension.typeElement+"=\"").append(StringUtils.escapeForXML(parser.getAttributeValue(null,AcceptMediaPacketExtension.typeElement))).append("\"");
         packetContent.append(" "+AcceptMediaPacketExtension.attElement+"=\"").append(StringUtils.escapeForXML(parser.getAttributeValue(null,AcceptMediaPacketExtension.attElement))).append("\"");
         packetContent.append(" "+AcceptMediaPacketExtension.thumbElement+"=\"").append(StringUtils.escapeForXML(parser.getAttributeValue(null, AcceptMediaPacketExtension.thumbElement))).append("\"");
         packetContent.append(" "+AcceptMediaPacketExtension.widthElement+"=\"").append(StringUtils.escapeForXML(parser.getAttributeValue(null,AcceptMediaPacketExtension.widthElement))).append("\"");
         packetContent.append(" "+AcceptMediaPacketExtension.heightElement+"=\"").append(StringUtils.escapeForXML(parser.getAttributeValue(null,AcceptMediaPacketExtension.heightElement))).append("\"");
         // An absent duration is left out.
         if (parser.getAttributeValue(null, AcceptMediaPacketExtension.durationElement) != null)
             packetContent.append(" "+AcceptMediaPacketExtension.durationElement+"=\"").append(StringUtils.escapeForXML(parser.getAttributeValue(null,AcceptMediaPacketExtension.durationElement))).append("\"");
         packetContent.append("/>");
         
         // Integer.parseInt throws NumberFormatException when type, width or height is missing or
         // non-numeric, for example width="12.5", so the whole element fails to parse.
         myPacketExtension.setType(Integer.parseInt(parser.getAttributeValue(null,AcceptMediaPacketExtension.typeElement)));
         myPacketExtension.setAttUrl(parser.getAttributeValue(null,AcceptMediaPacketExtension.attElement));
         myPacketExtension.setThumbUrl(parser.getAttributeValue(null,AcceptMediaPacketExtension.thumbElement));
         myPacketExtension.setWidth(Integer.parseInt(parser.getAttributeValue(null,AcceptMediaPacketExtension.widthElement)));
         myPacketExtension.setHeight(Integer.parseInt(parser.getAttributeValue(null, AcceptMediaPacketExtension.heightElement)));
         // TextUtils.isEmpty is true for both null and "", so duration="" and a missing duration
         // both give 0.0, while duration="3.5" gives 3.5, and a value such as "abc" makes
         // Double.parseDouble throw. An empty duration still appears as duration="" in the rebuilt
         // tag, because the earlier check only tested for null.
         if(!TextUtils.isEmpty(parser.getAttributeValue(null, AcceptMediaPacketExtension.durationElement)))
         {    
             myPacketExtension.setDuration(Double.parseDouble(parser.getAttributeValue(null, AcceptMediaPacketExtension.durationElement)));
         }
         else
         {    
             myPacketExtension.setDuration(0.0);
         }
         myPacketExtension.setPacketContent(packetContent);
        
        return myPacketExtension;
    }
}
