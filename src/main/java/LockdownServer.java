/*
 * Serves chosen files to clients that connect on a port. The semaphore is shared with LockdownUI:
 * the UI constructor takes its permit, and the drop panel's "Done dragging" button releases it, so
 * run() starts listening only after the operator has picked files. Each loop round waits up to 3
 * seconds for a connection and adds or replaces a Player keyed by its toString. It then starts
 * every open player, calls timeout on closed ones, joins all of them and passes the list to the
 * UI.
 */
import ValroRen.LockdownUI;
import ValroRen.Player;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class LockdownServer
{
    LockdownUI               m_ui                = null ;
    /**
     * Matched by toString, so a reconnect with the same key takes over the old entry's slot.
     */
    List <Player>            m_players           = new ArrayList < Player > () ;
    ServerSocket             m_server            = null ;
    Semaphore                m_sem               = null ;

	public LockdownServer ( int port )
    {
        try { m_server = new ServerSocket ( port ) ;
              // The 3000 ms accept timeout makes each round run at least every three seconds, even
              // with no new client.
              m_server . setSoTimeout ( 3000 ) ; }
        catch ( IOException ioe ) {
              System.err.println(ioe) ; ioe . printStackTrace () ; }

        // One permit, which the LockdownUI constructor takes at once.
        m_sem = new Semaphore(1,true) ;
        m_ui = new LockdownUI(m_sem);
    }

    private void AddPlayer ( Socket sock , String [] filePaths )
                                                        throws IOException
    {
        Player p = new Player ( sock , filePaths ) ;
        // The new Player is given the old entry through update before replacing it at the same
        // index; an unseen key is appended.
        String hashkey = p . toString () ;
        for ( int i = 0 ; i < m_players . size () ; i ++ )
        {
            if ( hashkey . equals (
                        m_players . get ( i ) . toString () ) )
            {
                p . update ( m_players . get ( i ) ) ;
                m_players . set ( i , p ) ;
                return ;
            }
        }
        m_players . add ( p ) ;
    }

    void run ()
    {
		// wait until the files to serve have been chosen
		{
		    boolean acquired = false;
		    while (!acquired) {
		        try {
		            // Blocks until the "Done dragging" button in the UI releases the permit.
		            m_sem.acquire();
		            acquired = true;
		        } catch (InterruptedException inte) {
		            acquired = false;
		        }
		    }
		}
		System.out.println("Listening");
        boolean done = false;
        while (!done)
        {
            try
            {
                Socket s = m_server.accept();
                // Each client socket gets a 6000 ms read timeout.
                s.setSoTimeout(6000) ;
                System.out.println("Adding...");
                // The file list is read again at every accept.
                AddPlayer(s, m_ui.filePaths()) ;
            }
            catch (SocketTimeoutException ste) {
                // normal occurrence, go to next step
            }
            catch (IOException ioe) {
                // unexpected
                ioe.printStackTrace();
                // Only an I/O error other than a timeout ends the loop and closes the server
                // socket.
                done = true;
            }
            // Open players are started and closed ones get timeout; all are joined before the UI
            // update.
            for (Player p : m_players) {
                if (!p.closed()) 
                {
                	p.player() . start () ;
                }
                else 
                {
                	p.timeout();
                }
            }
            for (Player p : m_players) {
                p.join();
            }
            m_ui.updateInfo(m_players);
        }
        try { m_server.close(); }
        catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    public static void main(String[] args) {
        // Same port as ClientPlayer.PORT.
        int basePort = 12344;
        (new LockdownServer(basePort) ) . run() ;
    }
}
