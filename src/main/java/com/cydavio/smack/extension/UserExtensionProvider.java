/*
 * Builds an AcceptUserPacketExtension from the user element under the parser, reading only its
 * attributes. The lut, name, header, at and time attributes are each written into a rebuilt
 * self-closing tag stored as packetContent. They are then copied into fields: the strings as they
 * are, at as an int, and lut and time as longs. packetContent is set before the numeric parsing,
 * but a parse failure still throws out of parseExtension, so a half-filled extension is never
 * returned.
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
public class UserExtensionProvider implements PacketExtensionProvider {

    public UserExtensionProvider() 
    {
    }

    @Override
    public PacketExtension parseExtension(final XmlPullParser parser) throws Exception {
        AcceptUserPacketExtension myPacketExtension = new AcceptUserPacketExtension();
        
         StringBuffer packetContent = new StringBuffer();
         
         packetContent.append("<").append(myPacketExtension.getElementName())
         .append(" xmlns=\"").append(myPacketExtension.getNamespace()).append("\"");
         // All five attributes are written with no presence check, in the order lut, name, header,
         // at, time.
         packetContent.append(" "+AcceptUserPacketExtension.lutElement+"=\"").append(StringUtils.escapeForXML(parser.getAttributeValue(null, AcceptUserPacketExtension.lutElement))).append("\"");
         packetContent.append(" "+AcceptUserPacketExtension.nameElement+"=\"").append(StringUtils.escapeForXML(parser.getAttributeValue(null, AcceptUserPacketExtension.nameElement))).append("\"");
         packetContent.append(" "+AcceptUserPacketExtension.urlElement+"=\"").append(StringUtils.escapeForXML(parser.getAttributeValue(null, AcceptUserPacketExtension.urlElement))).append("\"");
         packetContent.append(" "+AcceptUserPacketExtension.typeElement+"=\"").append(StringUtils.escapeForXML(parser.getAttributeValue(null, AcceptUserPacketExtension.typeElement))).append("\"");
         packetContent.append(" "+AcceptUserPacketExtension.timeElement+"=\"").append(StringUtils.escapeForXML(parser.getAttributeValue(null, AcceptUserPacketExtension.timeElement))).append("\"");
         packetContent.append("/>");
         
         myPacketExtension.setPacketContent(packetContent);
         
         // lut and time are parsed only when non-empty, and otherwise keep their default of 0; for
         // example lut="" leaves getLut() at 0, while lut="17" gives 17.
         if(!TextUtils.isEmpty(parser.getAttributeValue(null, AcceptUserPacketExtension.lutElement)))
         {    
             myPacketExtension.setLut(Long.parseLong(parser.getAttributeValue(null, AcceptUserPacketExtension.lutElement)));
         }
         myPacketExtension.setNameText(parser.getAttributeValue(null, AcceptUserPacketExtension.nameElement));
         myPacketExtension.setUrlText(parser.getAttributeValue(null, AcceptUserPacketExtension.urlElement));
         // The at attribute has no empty check, so a missing or non-numeric value makes
         // Integer.parseInt throw NumberFormatException.
         myPacketExtension.setUserType(Integer.parseInt(parser.getAttributeValue(null, AcceptUserPacketExtension.typeElement)));
         if(!TextUtils.isEmpty(parser.getAttributeValue(null, AcceptUserPacketExtension.timeElement)))
         {    
             myPacketExtension.setTimeText(Long.parseLong(parser.getAttributeValue(null, AcceptUserPacketExtension.timeElement)));
         }
        
        return myPacketExtension;
    }
}
