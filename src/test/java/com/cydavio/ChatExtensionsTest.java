/*
 * Parses hand-written XMPP message stanzas with Smack's PacketParserUtils after XXService has been
 * created, so the elements in the four custom namespaces come back as the app's extension classes.
 * The first test checks every attribute, including escaped quotes, ampersands and angle brackets.
 * It then reparses the extensions' own toXML output and checks the fields again, so writing and
 * reading agree. The second test checks the values given for absent attributes and elements. parse
 * wraps each content string in the same chat message envelope.
 */
package com.cydavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cydavio.smack.extension.AccepCasePacketExtension;
import com.cydavio.smack.extension.AcceptExtPacketExtension;
import com.cydavio.smack.extension.AcceptMediaPacketExtension;
import com.cydavio.smack.extension.AcceptUserPacketExtension;
import com.cydavio.smack.service.XXService;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/** A doctor's chat message, read by Smack with the element providers that XXService registers. */
@RunWith(RobolectricTestRunner.class)
public class ChatExtensionsTest {

    @Before
    public void registerProviders() {
        // Creating the service runs its onCreate, which registers the element providers with
        // Smack. Without them Smack would return generic extensions, and the casts below would
        // throw.
        Robolectric.buildService(XXService.class).create();
    }

    @Test
    public void theFourElementsParseIntoTheirFieldsAndBackToTheSameXml() throws Exception {
        // The attribute values carry escaped quotes, ampersands and angle brackets, which the
        // parsed fields must show unescaped.
        Message message = parse("<body>按时服药</body>"
                + "<user xmlns='com:cribn:user' name='王&quot;建国&quot;' header='http://app.example/d.png?a=1&amp;b=2' at='1' time='1717500000' lut='1717400000'/>"
                + "<ext xmlns='com:cribn:ext' actionType='1' contentType='7'/>"
                + "<media xmlns='com:cribn:media' type='3' att='http://app.example/files/img1.jpg' thumb='http://app.example/files/t.jpg' width='640' height='480' duration='3.5'/>"
                + "<case xmlns='com:cribn:case' cid='42' pheader='http://app.example/p.png' pname='张&lt;三&gt;'/>");
        assertEquals("按时服药", message.getBody());
        // The second pass reads the message rebuilt from toXML, so toXML must escape those
        // characters again for the same values to come back.
        for (int pass = 0; pass < 2; pass++) {
            AcceptUserPacketExtension user = (AcceptUserPacketExtension) message.getExtension("user", "com:cribn:user");
            assertEquals("王\"建国\" http://app.example/d.png?a=1&b=2 1 1717500000 1717400000",
                    user.getNameText() + " " + user.getUrlText() + " " + user.getUserType() + " " + user.getTimeText() + " " + user.getLut());
            AcceptExtPacketExtension ext = (AcceptExtPacketExtension) message.getExtension("ext", "com:cribn:ext");
            assertEquals("1 7", ext.getActionType() + " " + ext.getContentType());
            AcceptMediaPacketExtension media = (AcceptMediaPacketExtension) message.getExtension("media", "com:cribn:media");
            assertEquals("3 http://app.example/files/img1.jpg http://app.example/files/t.jpg 640x480 3.5", media.getType() + " "
                    + media.getAttUrl() + " " + media.getThumbUrl() + " " + media.getWidth() + "x" + media.getHeight() + " " + media.getDuration());
            AccepCasePacketExtension mycase = (AccepCasePacketExtension) message.getExtension("case", "com:cribn:case");
            assertEquals("42 http://app.example/p.png 张<三>", mycase.getCid() + " " + mycase.getPheader() + " " + mycase.getPname());
            // what the extensions write (toXML, as a message is sent on) reads back the same
            message = parse(user.toXML() + ext.toXML() + media.toXML() + mycase.toXML());
        }
    }

    @Test
    public void absentTimesAndDurationReadAsZeroAndAbsentElementsAsNone() throws Exception {
        // The user element has no time or lut, the media element no duration, and there are no ext
        // or case elements.
        Message message = parse("<body>在吗</body><user xmlns='com:cribn:user' name='李敏' at='1'/>"
                + "<media xmlns='com:cribn:media' type='1' width='0' height='0'/>");
        AcceptUserPacketExtension user = (AcceptUserPacketExtension) message.getExtension("user", "com:cribn:user");
        // Absent time and lut attributes read as 0.
        assertEquals("0 0", user.getTimeText() + " " + user.getLut());
        assertEquals(0.0, ((AcceptMediaPacketExtension) message.getExtension("media", "com:cribn:media")).getDuration(), 0);
        assertNull(message.getExtension("ext", "com:cribn:ext"));
        assertNull(message.getExtension("case", "com:cribn:case"));
        // written on (toXML), an absent duration or case attribute stays absent
        message = parse(message.getExtension("media", "com:cribn:media").toXML()
                + parse("<case xmlns='com:cribn:case' cid='42'/>").getExtension("case", "com:cribn:case").toXML());
        assertEquals(0.0, ((AcceptMediaPacketExtension) message.getExtension("media", "com:cribn:media")).getDuration(), 0);
        assertNull(((AccepCasePacketExtension) message.getExtension("case", "com:cribn:case")).getPname());
    }

    /** Reads a chat message from 1001 as Smack's packet reader does (namespaces on). */
    private static Message parse(String content) throws Exception {
        // Namespace processing is on, so getExtension can match elements by both name and
        // namespace.
        XmlPullParser parser = new MXParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        // The envelope is a chat message from 1001's app resource to patient 2001, with id m1.
        parser.setInput(new StringReader("<message id='m1' from='1001@localhost/app' to='2001@localhost' type='chat'>" + content + "</message>"));
        // Moves the parser onto the message start tag, where parseMessage begins reading.
        parser.next();
        return (Message) PacketParserUtils.parseMessage(parser);
    }
}
