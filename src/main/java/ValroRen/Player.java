package ValroRen;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * The Player class represents a player in a Lockdown game
 * 
 */
public class Player {

    /**
     * Creates a new player
     * 
     * @param socket Socket with client connection
     * @param uploads Array of filenames for files to upload
     * @throws IOException
     */
    public Player(Socket socket, String [] uploads) throws IOException {
        m_socket = socket;

        m_dis = new DataInputStream(m_socket.getInputStream());
        m_dos = new DataOutputStream(m_socket.getOutputStream());

        m_numUploads = 0;
        m_isDone = false;
        m_numTimeouts = 0;
        m_timedOut = false;

        // login the client
        write("login");

        // the first response we get back should be a UTF string with the client name
        try {
            m_name = read();
            System.out.println("Connected to: " + m_name);

            // download files
            download(uploads);
        } catch (EOFException e) {
            // Only end of stream is handled here; other IO errors leave the constructor. In both
            // cases the player ends up closed.
            invalidate("ERROR: socket closed at login end");
        }
    }

    /**
     * Downloads 'uploads' to player's client
     * 
     * @param uploads Array of filenames to upload
     */
    public void download(String [] uploads) {
        // After an invalidation the streams are null, so each remaining file fails at its first
        // write and lands in the EOF branch.
        for (String upload : uploads) {
            try {
                File file = new File(LockdownIO.fixPath(upload));

                // send a 'download' message with the filename and file size
                write("download:" + LockdownIO.getTail(upload) + ":" + file.length());

                // send the file in 4KB chunks
                byte [] filebuf = new byte[4096];
                FileInputStream fis = new FileInputStream(file);
                int n_read = fis.read(filebuf);
                // The file goes out in chunks of up to 4096 bytes until read returns -1.
                while (n_read > -1) {
                    write(filebuf, n_read);

                    n_read = fis.read(filebuf);
                }
                fis.close();

            } catch (EOFException e) {
                System.err.println("EOF for " + m_name + ": " + e);
                shutdown();
            } catch (SocketTimeoutException e) {
                System.err.println("Timeout for " + m_name + ": " + e);
                m_timedOut = true;
                invalidate("Timeout");
            } catch (SocketException e) {
                System.err.println("Socket error for " + m_name + ": " + e);
                invalidate("Socket exception");
            } catch (IOException e) {
                System.err.println("IOException: " + e);
                invalidate("IOException");
            }
        }
    }

    /**
     * This is a new thread that will constantly communicate with the client
     * and check to see if the player has timed out or completed its tasks.
     */
    class PlayerThread extends Thread {
        @Override
        public void run() {
            // Each run does a single ping exchange and then ends, so a new thread from player() is
            // needed for every round.
            try {
                // let's see if the client is still there
                write("ping");
                // returned packet can be: "ack" or an upload
                String reply = read();
                if ("ack".equals(reply)) {
                    m_timedOut = false;

                    // once the player has uploaded something, an "ack"
                    // means it's done w/ uploads
                    if (m_numUploads > 0) m_isDone = true;

                    return;
                }

                // otherwise it should be an upload
                String [] rstr = reply.split(":");
                // The reply must be exactly "upload:<name>:<size>", so a name containing ':' is
                // treated as a bad reply.
                if (rstr.length == 3 && "upload".equals(rstr[0])) {
                    m_timedOut = false;

                    m_numUploads++;

                    byte [] filebuf = new byte[4096];
                    // Appending the player's name keeps the same upload name from different
                    // players in separate files.
                    File file = uploadFile(rstr[1] + "." + m_name);

                    FileOutputStream fos = new FileOutputStream(file);
                    int num_bytes = Integer.parseInt(rstr[2]);
                    do {
                        // The read is capped at the bytes still owed, so it never consumes the
                        // next UTF message that follows the file data on the same stream.
                        int n_read = read(filebuf, Math.min(num_bytes, filebuf.length));

                        if (n_read > 0) {
                            num_bytes -= n_read;
                            fos.write(filebuf, 0, n_read);
                        } else {
                            System.err.println("ERROR: read <1 bytes");
                            // A read of 0 or -1 bytes sets the count negative to leave the loop
                            // with whatever has been written so far.
                            num_bytes = -1;
                        }
                    } while (num_bytes > 0);
                    fos.close();

                    // send "ackup" to client and get on with life
                    write("ackup");
                } else {
                    System.out.println("Bad 'ping' reply from " + m_name + ": " + reply);
                }
            } catch (EOFException e) {
                // end of stream -- player may have logged off
                System.err.println("EOF for " + m_name + ": " + e);
                // End of stream counts as timed out and closes the connection, so closed() becomes
                // true.
                m_timedOut = true;
                shutdown();
            } catch (SocketTimeoutException e) {
                // player may have timed out
                m_timedOut = true;
                // A timeout only counts and flags the player; the socket stays open so a later
                // round can try again.
                m_numTimeouts++;
                System.err.println("Timeout #" + m_numTimeouts + " for " + m_name + ": " + e);
            } catch (SocketException e) {
                // player has probably timed out
                System.err.println("Socket error for " + m_name + ": " + e);
                invalidate("Socket exception");
            } catch (IOException e) {
                System.err.println("IOException: " + e);
                invalidate("IOException");
            }
        }
    }

    /**
     * Resolves the local file for an upload within the working directory
     * 
     * @param name Name of the uploaded file
     * @return File inside the working directory
     * @throws IOException if the name resolves outside the working directory
     */
    private static File uploadFile(String name) throws IOException {
        File base = new File(".").getCanonicalFile();
        File file = new File(base, name).getCanonicalFile();
        // The canonical path resolves any ".." or links in the client-supplied name and suffix, so
        // a name landing outside the working directory, or on the directory itself, is refused
        // before any file is opened.
        if (file.equals(base) || !file.toPath().startsWith(base.toPath())) {
            throw new IOException("Invalid upload filename: " + name);
        }
        return file;
    }

    // the player's current thread
    private PlayerThread m_playerThread = null;

    /**
     * @return Reference to a new Thread for a player
     */
    public Thread player() {
        m_playerThread = new PlayerThread();
        return m_playerThread;
    }

    /**
     * Join the player's thread or block until terminated
     */
    public void join() {
        if (m_playerThread != null) {
            boolean finished = false;
            // Interrupts are ignored and the join is retried, so this returns only once the thread
            // has ended.
            while (!finished) {
                try {
                    m_playerThread.join();
                    finished = true;
                } catch (InterruptedException e) { }
            }
            // Clearing the reference makes a second join return at once.
            m_playerThread = null;
        }
    }

    /**
     * Reads a string from the input stream. Will raise exceptions on
     * premature exit or timeout.
     * 
     * @return String read from stream
     * @throws EOFException
     * @throws SocketTimeoutException
     * @throws IOException
     */
    public String read() throws EOFException, SocketTimeoutException, IOException {
        if (m_dis == null) {
            System.err.printf("trying to read null socket: %s\n", m_name);
            shutdown();
            throw new EOFException("Player::read(): 'dis' is null");
        }

        return m_dis.readUTF();
    }

    /**
     * Read bytes from the socket's input stream
     * 
     * @param buff Buffer to read into
     * @param n_bytes Most bytes to read
     * @return Number of bytes read
     * @throws EOFException
     * @throws SocketTimeoutException
     * @throws IOException
     */
    public int read(byte[] buff, int n_bytes) throws EOFException, SocketTimeoutException, IOException {
        if (m_dis == null) {
            System.err.printf("trying to read null socket: %s\n", m_name);
            shutdown();
            throw new EOFException("Player::read(): 'dis' is null");
        }

        // This may return fewer than n_bytes, or -1 at end of stream; callers must loop until they
        // have the count they need.
        return m_dis.read(buff, 0, n_bytes);
    }

    /**
     * Writes a string message to the output stream. Will raise exceptions
     * on premature exit or timeout.
     * 
     * @param message Message to send
     * @throws EOFException
     * @throws SocketException
     * @throws IOException
     */
    public void write(String message) throws EOFException, SocketException, IOException {
        if (m_dos == null) {
            System.err.println("trying to write null socket");
            shutdown();
            throw new EOFException("Player::write(): 'dos' is null");
        }

        // writeUTF sends a 2-byte length and then modified UTF-8, which read() on the other end
        // decodes as one message.
        m_dos.writeUTF(message);
        m_dos.flush();
    }

    /**
     * Writes a buffer to the socket's output stream
     * 
     * @param buff Buffer to write
     * @param n_bytes Number of bytes to write
     * @throws EOFException
     * @throws SocketException
     * @throws IOException
     */
    public void write(byte[] buff, int n_bytes) throws EOFException, SocketException, IOException {
        if (m_dos == null) {
            System.err.println("trying to write null socket");
            shutdown();
            throw new EOFException("Player::write(): 'dos' is null");
        }

        m_dos.write(buff, 0, n_bytes);
        m_dos.flush();
    }

    /**
     * Invalidates the player either because of time out or some other failure.
     * 
     * @param reason A string describing the reason for invalidation
     */
    public void invalidate(String reason) {
        shutdown();
    }

    /**
     * Close up the player's IO
     */
    private void shutdown() {
        if (m_socket != null) {
            try {
                // Closing the socket also closes both of its streams.
                m_socket.close();
            } catch (SocketException e) {
            } catch (IOException e) {
                System.err.println("IOException: " + e);
                e.printStackTrace();
            }
        }
        // Null streams make closed() true and make every read or write throw EOFException.
        m_socket = null;
        m_dis = null;
        m_dos = null;
    }

    /**
     * @return Whether the player's connection is closed
     */
    public boolean closed() {
        return m_dis == null;
    }

    /**
     * @return Whether the player satisfied its tasks
     */
    public boolean done() {
        return m_isDone;
    }

    /**
     * @return Whether the player's connection is closed and not done
     */
    public boolean fail() {
        return closed() && !done();
    }

    /**
     * @return Whether the player has timed out
     */
    public boolean timedOut() {
        return m_timedOut;
    }

    /**
     * @return Player's name
     */
    @Override
    public String toString() {
        return m_name;
    }

    /**
     * @return Number of timeouts for the player
     */
    public int getTimeouts() { return m_numTimeouts; }

    /**
     * Indicates the player has timed-out
     */
    public void timeout() { m_numTimeouts++; }

    /**
     * Updates the information in this player
     * 
     * @param np New player instance to copy info from
     */
    public void update(Player np) { 
        // Only counters and the done flag carry over. Name, socket and the timed-out flag stay as
        // they are on this instance.
        m_numTimeouts = np.m_numTimeouts;
        m_numUploads = np.m_numUploads;
        m_isDone = np.m_isDone;
    }


    private String m_name; // player's name
    private Socket m_socket; // player's socket
    private DataInputStream m_dis; // player socket's reader
    private DataOutputStream m_dos; // player socket's writer
    private int m_numUploads; // number of uploaded files
    private boolean m_isDone; // whether the player is done with its tasks
    private int m_numTimeouts; // number of times the player has timed out
    private boolean m_timedOut; // whether the last player operation timed out
}
