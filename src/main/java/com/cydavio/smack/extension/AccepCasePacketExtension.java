/*
 * Carries one parsed case extension. CaseExtensionProvider fills cid, pheader and pname from the
 * element's attributes and stores a rebuilt copy of the tag in packetContent, and toXML returns
 * that copy unchanged when the packet is serialized. The public attribute-name fields are also the
 * keys the provider reads, so changing one changes what is parsed and what is written back.
 */
package com.cydavio.smack.extension;

import org.jivesoftware.smack.packet.PacketExtension;

public class AccepCasePacketExtension implements PacketExtension {

    public static final String ELEMENT_CASE = "case";
    public static final String NMAE_SPACE = "com:cribn:case";
    
    private StringBuffer packetContent;
    
    private String cid;
    private String pheader;
    private String pname;
    
    public static String cidElement = "cid";
    public static String pnameElement = "pname";
    public static String pheaderElement = "pheader";
    
    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getPheader() {
        return pheader;
    }

    public void setPheader(String pheader) {
        this.pheader = pheader;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public AccepCasePacketExtension(){}
    
    public StringBuffer getPacketContent() {
        return packetContent;
    }

    public void setPacketContent(StringBuffer packetContent) {
        this.packetContent = packetContent;
    }

    @Override
    public String getElementName() {
        return ELEMENT_CASE;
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
