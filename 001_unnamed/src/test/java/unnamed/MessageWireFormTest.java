package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** The XML wire form: what the socket decoder and the database rows parse, and what toString writes back. */
class MessageWireFormTest {

    private static Message2 parse(String text) {
        return ServiceContainer.getInstance().getRegistry().parse(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void aMessageSurvivesTheRoundTripByteForByte() {
        Message2 message = new Message2("TalkMsg");
        message.putField("r", "1");
        message.putField("msg", "a & b <i>\"quoted\"</i>\n\ttab 'single' \u00e9\u4e2d\ud83d\ude00");
        Message2 child = new Message2("u");
        child.putField("n", "x>y");
        child.setType("text & <more>\r\nline");
        message.addChild(child);
        message.addChild(new Message2("empty"));
        String wire = message.toString();

        Message2 parsed = ServiceContainer.getInstance().getRegistry().parse(
                (wire + "\0").getBytes(StandardCharsets.UTF_8));
        assertArrayEquals(wire.getBytes(StandardCharsets.UTF_8), parsed.toString().getBytes(StandardCharsets.UTF_8));
        assertEquals(message.getField("msg").getValue(), parsed.getField("msg").getValue());
        assertEquals(child.getType(), parsed.findChild("u").getType());

        // a client's packet, with a declaration, comes out in the compact form
        assertEquals("<Init g=\"default\" v=\"7.8.0-0608\"/>",
                parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Init g=\"default\" v=\"7.8.0-0608\"/>").toString());
        assertEquals("<d>x&lt;y</d>", parse("<d><![CDATA[x<y]]></d>").toString());
    }

    @Test
    void badInputGivesNull() {
        assertNull(ServiceContainer.getInstance().getRegistry().parse(null));
        assertNull(ServiceContainer.getInstance().getRegistry().parse(new byte[] { 0 }));
        assertNull(parse("<Init g=\"default\">"));
        assertNull(parse("not xml"));
        assertNull(parse("<a b=\"1\" b=\"2\"/>"));
        assertNull(parse("<a/><b/>"));
    }
}
