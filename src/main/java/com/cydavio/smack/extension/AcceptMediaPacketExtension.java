/*
 * Carries one parsed media extension: a type code, attachment and thumbnail URLs, width, height
 * and a duration. MediaExtensionProvider fills every field and stores a rebuilt copy of the tag in
 * packetContent. toXML returns that copy as it is, so later setter calls change the getters but
 * not the XML that is sent on.
 */
package com.cydavio.smack.extension;

import org.jivesoftware.smack.packet.PacketExtension;

public class AcceptMediaPacketExtension implements PacketExtension {

    public static final String ELEMENT_MEDIA = "media";
    public static final String NMAE_SPACE = "com:cribn:media";
    
    private StringBuffer packetContent;
    
    private int type;
    private String attUrl;
    private String thumbUrl;
    private int width;
    private int height;
    /**
     * Stays 0.0 when the provider finds the duration attribute missing or empty.
     */
    private double duration;
    
    public static String typeElement="type";
    public static String attElement ="att";
    public static String thumbElement ="thumb";
    public static String widthElement="width";
    public static String heightElement="height";
    public static String durationElement="duration";
    
    public AcceptMediaPacketExtension(){}
    
    public StringBuffer getPacketContent() {
        return packetContent;
    }

    public void setPacketContent(StringBuffer packetContent) {
        this.packetContent = packetContent;
    }

    public int getType() {
        return type;
    }


    public void setType(int type) {
        this.type = type;
    }


    public String getAttUrl() {
        return attUrl;
    }


    public void setAttUrl(String attUrl) {
        this.attUrl = attUrl;
    }


    public String getThumbUrl() {
        return thumbUrl;
    }


    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }


    public int getWidth() {
        return width;
    }


    public void setWidth(int width) {
        this.width = width;
    }


    public int getHeight() {
        return height;
    }


    public void setHeight(int height) {
        this.height = height;
    }


    public double getDuration() {
        return duration;
    }


    /**
     * Takes a boxed Double that is unboxed into the primitive field, so passing null throws
     * NullPointerException, while a primitive double argument is boxed automatically to make the
     * call.
     */
    public void setDuration(Double duration) {
        this.duration = duration;
    }



    @Override
    public String getElementName() {
        return ELEMENT_MEDIA;
    }

    @Override
    public String getNamespace() {
        return NMAE_SPACE;
    }

    @Override
    public String toXML() {
       // Throws NullPointerException if setPacketContent was never called.
       return packetContent.toString();
    }

}
