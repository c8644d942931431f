package ValroRen;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The client's end of a loopback connection, with the server's Player for it
 */
class Peer {

    final Socket m_sock;
    final DataInputStream m_in;
    final DataOutputStream m_out;
    final Player m_player;

    /**
     * Connects, answers the login with 'name' and lets the Player send 'files'
     */
    Peer(String name, String... files) throws IOException {
        // Port 0 lets the system choose a free port. Listening on loopback only, with a backlog of
        // 1, is enough for the single connection.
        try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            m_sock = new Socket(ss.getInetAddress(), ss.getLocalPort());
            m_sock.setSoTimeout(5000);
            m_in = new DataInputStream(m_sock.getInputStream());
            m_out = new DataOutputStream(m_sock.getOutputStream());
            // The name is written before accept, so the Player finds its login answer already
            // waiting.
            m_out.writeUTF(name);
            Socket s = ss.accept();
            // The Player side waits 1 s and the test side 5 s, so a missing answer counts as a
            // timeout well before a test read gives up.
            s.setSoTimeout(1000);
            m_player = new Player(s, files);
        }
    }

    /**
     * One round of the server's loop: ping, answered with what the test sent
     */
    void ping() {
        // The round runs synchronously: start, then wait for it to end.
        m_player.player().start();
        m_player.join();
    }
}
