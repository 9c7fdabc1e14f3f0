package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;

import org.junit.jupiter.api.Test;

/** The encrypt-message module: the password sent under the session's RSA key, and the room messages under the room key. */
class MessageCipherTest {

    @Test
    void theLoginPasswordComesBackFromTheSessionKey() throws Exception {
        // Init sends getName() as "iem"; the client encrypts the password with it, Login decrypts it
        TextCodec2 session = new TextCodec2();
        session.init();
        Cipher client = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        client.init(Cipher.ENCRYPT_MODE, RsaKeys.parsePublicKey(session.getName()));
        String sent = HexUtil.toHex(client.doFinal("pässword".getBytes(StandardCharsets.UTF_8)));
        assertEquals("pässword", session.getParameter(sent));

        TextCodec2 other = new TextCodec2();
        other.init();
        assertThrows(IllegalArgumentException.class, () -> other.getParameter(sent));
    }

    @Test
    void roomMessagesComeBackUnderTheRoomKeyOnly() {
        TextCodec2 room = new TextCodec2();
        room.setKeySize(64);
        assertEquals(64, room.getKey().length());
        String text = "hello <b>&</b> \u4e2d\u6587";
        String wire = TextCodec2.encode(text, room.getKey());
        assertNotEquals(text, wire);
        assertEquals(wire, wire.replaceAll("[^0-9a-fA-F]", ""));
        assertEquals(text, TextCodec2.decrypt(wire, room.getKey()));
        TextCodec2 otherRoom = new TextCodec2();
        otherRoom.setKeySize(64);
        assertNotEquals(text, TextCodec2.decrypt(wire, otherRoom.getKey()));
    }
}
