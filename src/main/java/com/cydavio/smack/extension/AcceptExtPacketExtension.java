/*
 * Carries one parsed ext extension with two integer codes, actionType and contentType, which the
 * provider parses from attributes of the same names. toXML replays the tag text the provider
 * rebuilt rather than formatting the fields, so a later setter call changes what the getters
 * return but not the serialized output.
 */
package com.cydavio.smack.extension;

import org.jivesoftware.smack.packet.PacketExtension;

public class AcceptExtPacketExtension implements PacketExtension {

    public static final String ELEMENT_EXT = "ext";
    public static final String NMAE_SPACE = "com:cribn:ext";
    
    private StringBuffer packetContent;
    
    public static String actionTypeElement = "actionType";
    public static String contentTypeElement = "contentType";
    
    private int actionType;
    private int contentType;
    
    
    public AcceptExtPacketExtension(){}
    
    public StringBuffer getPacketContent() {
        return packetContent;
    }


    public void setPacketContent(StringBuffer packetContent) {
        this.packetContent = packetContent;
    }


    public int getActionType() {
        return actionType;
    }


    public void setActionType(int actionType) {
        this.actionType = actionType;
    }


    public int getContentType() {
        return contentType;
    }


    public void setContentType(int contentType) {
        this.contentType = contentType;
    }


    @Override
    public String getElementName() {
        return ELEMENT_EXT;
    }

    @Override
    public String getNamespace() {
        return NMAE_SPACE;
    }

    @Override
    public String toXML() {
       // packetContent starts null and must be set first.
       return packetContent.toString();
    }

}
