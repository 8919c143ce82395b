/*
 * Builds an AcceptExtPacketExtension from the ext element under the parser, reading only its
 * actionType and contentType attributes. Both values are written into a rebuilt self-closing tag
 * kept as packetContent and are also parsed as integers into the extension's fields.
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
public class ExtExtensionProvider implements PacketExtensionProvider {

    public ExtExtensionProvider() 
    {
    }

    @Override
    public PacketExtension parseExtension(final XmlPullParser parser) throws Exception {
        AcceptExtPacketExtension myPacketExtension = new AcceptExtPacketExtension();
        
         StringBuffer packetContent = new StringBuffer();
         
         packetContent.append("<").append(myPacketExtension.getElementName())
         .append(" xmlns=\"").append(myPacketExtension.getNamespace()).append("\"");
         
         // Unlike the case provider, both attributes are written with no presence check, so the
         // rebuilt tag always carries them.
         packetContent.append(" "+AcceptExtPacketExtension.actionTypeElement+"=\"").append(StringUtils.escapeForXML(parser.getAttributeValue(null, AcceptExtPacketExtension.actionTypeElement))).append("\"");
         packetContent.append(" "+AcceptExtPacketExtension.contentTypeElement+"=\"").append(StringUtils.escapeForXML(parser.getAttributeValue(null, AcceptExtPacketExtension.contentTypeElement))).append("\"");
         packetContent.append("/>");
         
         // Integer.parseInt throws NumberFormatException for a missing, empty or non-numeric
         // value, for example actionType="2a", and the exception leaves parseExtension with no
         // extension returned.
         myPacketExtension.setActionType(Integer.parseInt(parser.getAttributeValue(null, AcceptExtPacketExtension.actionTypeElement)));
         myPacketExtension.setContentType(Integer.parseInt(parser.getAttributeValue(null, AcceptExtPacketExtension.contentTypeElement)));
         myPacketExtension.setPacketContent(packetContent);
        
        return myPacketExtension;
    }
}
