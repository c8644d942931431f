/*
 * Connects to the server on a fixed port, answers the server's text commands and moves files in
 * both directions. The constructor takes the semaphore's only permit, so run() blocks until the
 * UI's Connect action opens a socket and releases it. run() then reads UTF commands in a loop.
 * login answers with the username. ping sends the next queued upload or "ack". download writes a
 * given byte count to a file in the working directory. ackup tells the UI when no uploads remain.
 * A read timeout reopens the socket, and other I/O errors end the loop; the upload count is set by
 * the UI's "Done Dragging Files" action and counted down by run().
 */
import ValroRen.ClientUI;
import ValroRen.LockdownIO;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import java.util.concurrent.Semaphore;

class ClientPlayer implements ActionListener
{
    /**
     * The socket and its two streams are replaced together by RefreshSocket and set to null
     * together when every retry fails.
     */
    private Socket           m_sock       =  null ;
    private DataInputStream  m_dis        =  null ;
    private DataOutputStream m_dos        =  null ;
    private ClientUI         m_ui         =  null ;
    private String           m_tcpAddress =  null ;
    private String           m_gitHubUsername
                                          =  null ;
    /**
     * Number of dragged files not yet uploaded; ping uploads index count-1, so three paths go out
     * as index 2, then 1, then 0.
     */
    private int              m_uploadCount
                                          =  0    ;
    /**
     * One-permit fair semaphore used as a gate between the UI's connect action and run().
     */
    private Semaphore        m_sem        =  null ;
    /**
     * Matches the port that LockdownServer's main listens on.
     */
    private static final int PORT = 12344 ;

    public ClientPlayer ( String tcpAddress , String gitHubUsername )
    {
        m_tcpAddress = tcpAddress ;
        // taken here, released once connected; run() waits on it
        m_sem = new Semaphore(1,true) ;
        {
            // Retries until acquire succeeds, so an interrupt can't leave the permit untaken.
            boolean acquired = false;
            while (!acquired) {
                try {
                    m_sem.acquire();
                    acquired = true;
                } catch (InterruptedException inte) {
                    acquired = false;
                }
            }
        }
        // The UI gets this object as its listener, so its "Connect" and "Done Dragging Files"
        // events arrive in actionPerformed.
        m_ui = new ClientUI( gitHubUsername , this ) ;
    }

    public void run () throws IOException
    {
        // wait for connection
        {
            // Blocks until actionPerformed releases the permit after a successful connect.
            boolean acquired = false;
            while (!acquired) {
                try {
                    m_sem.acquire();
                    acquired = true;
                } catch (InterruptedException inte) {
                    acquired = false;
                }
            }
        }

        boolean done = false;
        while (!done) {
            try {
                // readUTF waits at most the 9000 ms socket timeout set in RefreshSocket, then
                // throws SocketTimeoutException.
                String cmd = read();
                // Any received command moves the UI from its error colour back to normal; once the
                // UI shows done, this has no effect.
                m_ui.ok();
                // Fields are split on ':', so "download:a.txt:120" gives ["download", "a.txt",
                // "120"], and a name containing ':' gives more than three fields.
                String[] fields = cmd.split(":");
                switch (fields[0]) {
                    // login:
                    // The server asks who we are.
                    //
                    case "login":
                        // m_gitHubUsername is read from the UI's text field when Connect succeeds.
                        write(m_gitHubUsername);
                        break;

                    // ping:
                    // The server asks if we have any files to upload.
                    // If so, we upload the next one; otherwise we reply 'ack'.
                    //
                    case "ping":
                        // One file goes out per ping, and the server's later pings pull the rest.
                        if (m_uploadCount > 0) {
                            upload(m_ui.filePaths()[m_uploadCount - 1]);
                            // The count drops even when upload fails, because upload catches its
                            // own errors.
                            --m_uploadCount;
                        } else {
                            write("ack");
                        }
                        break;

                    // download:filename:length
                    // Download a file from the server
                    case "download": {
                        if (fields.length != 3) {
                            System.err.println("ERROR: bad 'download' cmd: " + cmd);
                            break;
                        }
                        download(fields[1] , Integer.parseInt(fields[2]));
                        break;
                    }

                    // ackup
                    // Our upload has been received by the server.
                    // If no uploads are pending, the UI needs to know.
                    case "ackup":
                        // Only the ackup that follows the last pending upload, when the count has
                        // reached 0, marks the UI done.
                        if (m_uploadCount <= 0) {
                            m_ui.done();
                        }
                        break;

                    // An unknown command ends the loop and closes the socket.
                    default:
                        System.err.println("ERROR: illegal command: " + cmd);
                        done = true;
                        break;
                }
            } catch (SocketTimeoutException e) {
                m_ui.error();
                System.err.println("Timeout!");
                // Reconnects with up to 100 one-second tries, and the loop carries on with the new
                // streams.
                RefreshSocket();
            } catch (IOException e) {
                System.err.println("ERROR: IO exception: " + e);
                e .printStackTrace () ;
                m_ui.error();
                done = true;
            }
        }
        m_sock.close();
        m_sock = null;
    }

    private void download(String filename, int length) throws IOException
    {
        byte[] bytes  = new byte[4096];
        // Only the last path component is kept, so a name from the server loses any directory
        // part.
        File file = new File(LockdownIO.getTail(filename));

        try
        {
            // The canonical parent must be the working directory; a tail of ".." resolves to the
            // working directory's parent and is rejected.
            File dir = new File("").getCanonicalFile();
            if (!dir.equals(file.getCanonicalFile().getParentFile()))
            {
                System.err.println("ERROR: bad download file name: " + filename);
                // For a rejected name no file is written.
                return;
            }
        }
        catch(IOException e)
        {
            e.printStackTrace();
            return;
        }

        try (FileOutputStream fos = new FileOutputStream(file))
        {
            // Reads exactly length bytes, at most one buffer at a time; 10000 bytes arrive as
            // reads of up to 4096, 4096 and 1808.
            int remaining = length;
            // With length 0 the first read asks for 0 bytes, gets 0 and takes the error branch,
            // leaving an empty file.
            do
            {            
                int n = read(bytes, Math.min(remaining, bytes.length));
                if (n > 0)
                {
                    remaining -= n;
                    fos.write(bytes, 0, n);
                }
                else                
                {
                    System.err.println("ERROR: read <1 bytes in doDownload()");
                    // A negative value ends the loop.
                    remaining = -1;
                }
            } while (remaining > 0);
        }
        catch(IOException e)
        {
            e.printStackTrace();
            // Rethrown so run's IOException handler ends the session.
            throw e;
        }   
    }

    private void upload ( String filename )
    {
        // fixPath turns a Windows drive path into a slash path before it is opened.
        File f = new File(LockdownIO.fixPath(filename));
        try (FileInputStream fis = new FileInputStream(f))
        {
            // The header "upload:name:length" comes before the raw bytes; "C:\work\a.txt" of 120
            // bytes gives "upload:a.txt:120".
            write("upload:" + LockdownIO.getTail(filename) + ":" + f.length());
            byte[] buffer = new byte[4096];
            int n = fis.read(buffer); 
            // FileInputStream.read returns -1 at end of file, so each chunk read before that is
            // sent as it comes.
            while (n > -1)
            {
                write(buffer, n);
                n = fis.read(buffer);
            }
        }
        catch (EOFException e) {
            System.err.println("EOF for upload: " + e);
        }
        catch (SocketTimeoutException e) {
            System.err.println("Timeout for upload: " + e);
        }
        catch (SocketException e) {
            System.err.println("Socket error for upload: " + e);
        }
        catch (IOException e) {
            System.err.println("IOException: " + e);
        }
    }

    private void RefreshSocket()
    {
        int timeout_in_secs   = 100 ;
        int sleeptime_in_secs = 1 ;

        // Up to 100 connection tries, one second apart, so about 100 seconds before giving up.
        int iter = timeout_in_secs;
        // iter starts at 100, so the loop tries at iter 99 down to 0; a success breaks with iter
        // at 0 or more, and total failure leaves it at -1.
        while (--iter >= 0)
        {
            try 
            {
                m_sock = new Socket(m_tcpAddress, PORT);
                // Later reads time out after 9000 ms; run handles that by reconnecting.
                m_sock.setSoTimeout(9000) ;
                m_dis = new DataInputStream ( m_sock.getInputStream() ) ;
                m_dos = new DataOutputStream ( m_sock.getOutputStream() ) ;
                break;
            }
            catch (IOException e) 
            {
                try {
                    Thread.sleep(1000 * sleeptime_in_secs);
                    System.out.print(".");
                    System.out.flush();
                } catch (InterruptedException e2) { }
            }
        }
        // Only the all-failed case leaves iter negative; clearing the fields lets actionPerformed
        // see a null socket.
        if (iter < 0) {
            m_sock = null;
            m_dis = null;
            m_dos = null;
        }        
    }

    @Override
    public void actionPerformed(ActionEvent ae)
    {
        // Enter in the text field and the button both send "Connect" until connected() relabels
        // the button.
        if (ae.getActionCommand() . equals ( "Connect" ) )
        {
            RefreshSocket() ;
            if (m_sock != null)  
            {
                // increment Semaphore here; connected
                m_gitHubUsername = m_ui.gitId() ;
                m_ui.connected();
                // Lets run() pass its wait and start reading commands.
                m_sem.release();
                System.out.println("Connected");
            } 
            else
            {
                m_ui.error();
            }
        }
        else if (ae.getActionCommand() . equals( "Done Dragging Files" ) )
        {
            // Disables the button, so the count is set once.
            m_ui.upload();
            // Uploads then go out one per ping, starting with the last path.
            m_uploadCount = m_ui.filePaths() . length ;
        }        
    }

    private String read() throws IOException
    {
        // readUTF expects a two-byte length and then modified UTF-8, the format that writeUTF
        // produces on the other end.
        return m_dis.readUTF();        
    }

    private int read(byte[] data, int length) throws IOException
    {
        // Can return fewer bytes than asked, so download loops until its count is met.
        return m_dis.read(data, 0, length);
    }

    private void write(String message) throws IOException
    {
        m_dos.writeUTF(message);
        // Flushed so each message is sent at once rather than held in the buffer.
        m_dos.flush();        
    }

    private void write(byte[] data, int length) throws IOException
    {
        m_dos.write(data, 0, length);
        m_dos.flush();
    }
}
