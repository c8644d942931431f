/*
 * Drives a server-side Player through a loopback Peer. The Player first sends "login", then each
 * file as a "download:name:length" header followed by the raw bytes. A hand-in arrives as
 * "upload:name:length" plus bytes; it is saved in the working directory as name.id and answered
 * with "ackup". An "ack" marks the player done. An upload path leaving the working directory, or a
 * client that closed its output, leaves the player closed.
 */
package ValroRen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PlayerTest {

    @Rule
    public TemporaryFolder m_tmp = new TemporaryFolder();

    @Test
    public void logsInThenSendsEachFileInOrder() throws IOException {
        File a = m_tmp.newFile("a.txt"), b = m_tmp.newFile("b.java");
        Files.write(a.toPath(), "alpha".getBytes());
        Files.write(b.toPath(), "class B {}".getBytes());

        // The Player is given full temporary paths, but its download headers carry only the file
        // name, as the loop below expects.
        Peer c = new Peer("alice", a.getPath(), b.getPath());
        assertEquals("login", c.m_in.readUTF());
        for (File f : new File[] { a, b }) {
            byte[] expected = Files.readAllBytes(f.toPath());
            assertEquals("download:" + f.getName() + ":" + expected.length, c.m_in.readUTF());
            byte[] got = new byte[expected.length];
            c.m_in.readFully(got);
            assertArrayEquals(expected, got);
        }
    }

    @Test
    public void savesHandInUnderGitHubIdThenIsDoneOnAck() throws IOException {
        // Hand-ins land in the working directory named after the login, e.g. hw.txt.bob, so they
        // are deleted in finally.
        File saved = new File("hw.txt.bob"), empty = new File("empty.txt.bob");
        try {
            Peer c = new Peer("bob");
            c.m_out.writeUTF("upload:hw.txt:5");
            c.m_out.write("hello".getBytes());
            // One ping round sends "ping", reads the queued upload and answers "ackup", after the
            // "login" already sent on connect.
            c.ping();
            assertEquals("login", c.m_in.readUTF());
            assertEquals("ping", c.m_in.readUTF());
            assertEquals("ackup", c.m_in.readUTF());
            assertArrayEquals("hello".getBytes(), Files.readAllBytes(saved.toPath()));
            // An upload alone does not finish the player; only the "ack" below does.
            assertFalse(c.m_player.done());

            // an empty hand-in is answered at once, not after a timeout
            c.m_out.writeUTF("upload:empty.txt:0");
            c.ping();
            assertEquals("ping", c.m_in.readUTF());
            assertEquals("ackup", c.m_in.readUTF());
            assertArrayEquals(new byte[0], Files.readAllBytes(empty.toPath()));

            c.m_out.writeUTF("ack");
            c.ping();
            assertTrue(c.m_player.done());
        } finally {
            saved.delete();
            empty.delete();
        }
    }

    @Test
    public void closesOnUploadOutsideWorkingDirectoryOrGoneClient() throws IOException {
        Peer bad = new Peer("eve");
        // This upload would land one directory up, so nothing may be written and the player must
        // end both closed and failed.
        bad.m_out.writeUTF("upload:../escape.txt:1");
        bad.m_out.write('x');
        bad.ping();
        assertFalse(new File("../escape.txt.eve").exists());
        assertTrue(bad.m_player.closed());
        assertTrue(bad.m_player.fail());

        Peer gone = new Peer("dan");
        // Shutting down output gives the Player end of stream on its next read, which is reported
        // as closed and timed out.
        gone.m_sock.shutdownOutput();
        gone.ping();
        assertTrue(gone.m_player.closed());
        assertTrue(gone.m_player.timedOut());
    }
}
