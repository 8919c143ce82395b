/*
 * Carries one parsed user extension: a name, a header URL, an integer user type and two long
 * values, time and lut. The provider copies each attribute in and stores a rebuilt tag in
 * packetContent, and toXML returns that text rather than formatting the fields.
 */
package com.cydavio.smack.extension;

import org.jivesoftware.smack.packet.PacketExtension;

public class AcceptUserPacketExtension implements PacketExtension {
    public static final String ELEMENT_USER = "user";
    public static final String NMAE_SPACE = "com:cribn:user";
    
    /**
     * No setter exists for this field, so getElementName always returns "user".
     */
    private String elementName = ELEMENT_USER;
    private StringBuffer packetContent;
    
    public static String nameElement = "name";
    /**
     * The header attribute ends up in urlText and the at attribute in userType, so these key names
     * differ from the field names.
     */
    public static String urlElement = "header";
    public static String timeElement = "time";
    public static String typeElement = "at";
    public static String lutElement = "lut";
    
    /**
     * These empty-string defaults last only until the provider runs, because it passes the raw
     * attribute value, which is null when the attribute is absent.
     */
    private String nameText = "";
    private String urlText = "";
    private int userType;
    private long timeText;
    private long lut;
    
    public AcceptUserPacketExtension(){}
    
    public StringBuffer getPacketContent() {
        return packetContent;
    }

    public void setPacketContent(StringBuffer packetContent) {
        this.packetContent = packetContent;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
    
    public String getNameText() {
        return nameText;
    }

    public void setNameText(String nameText) {
        this.nameText = nameText;
    }

    public String getUrlText() {
        return urlText;
    }

    public void setUrlText(String urlText) {
        this.urlText = urlText;
    }

    public long getTimeText() {
        return timeText;
    }

    public void setTimeText(long timeText) {
        this.timeText = timeText;
    }

    public long getLut() {
        return lut;
    }

    public void setLut(long lut) {
        this.lut = lut;
    }

    @Override
    public String getElementName() {
        return elementName;
    }

    @Override
    public String getNamespace() {
        return NMAE_SPACE;
    }

    @Override
    public String toXML() {
       return packetContent.toString();
    }

}
