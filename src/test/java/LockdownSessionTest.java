/*
 * Runs a real server and client against each other over loopback port 12344. Both Swing windows
 * are driven the way a user would: buttons are found by their label and clicked, and files are
 * dropped through each text area's transfer handler. The first test has the server hand out two
 * files and the client hand in two. It then checks the copies written to the working directory and
 * reconnects with the same id. The second test plays the server by hand and checks that the client
 * stops when a download cannot be saved. Both tests bind the same fixed port, so they cannot run
 * at the same time.
 */
import ValroRen.ClientUI;
import ValroRen.Drop;
import ValroRen.Player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JTextArea;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LockdownSessionTest
{
    @Rule
    public TemporaryFolder m_tmp = new TemporaryFolder () ;

    @Test ( timeout = 90000 )
    public void serverHandsOutFilesAndCollectsHandIns () throws Exception
    {
        String id = "student1" ;
        // Inputs live in subfolders of the temporary folder, so the copies written by name into
        // the working directory are separate files that can be compared byte for byte.
        File [] served = { file ( "served" , "Lab1.java" , "class Lab1 {}" ) ,
                           file ( "served" , "notes.txt" , "read me" ) } ;
        File [] handIns = { file ( "work" , "Lab1Done.java" , "class Lab1 { int x; }" ) ,
                            file ( "work" , "answers.txt" , "42" ) } ;
        // These are the expected outputs in the working directory. Served files keep their bare
        // names, while hand-ins get a dot and the id appended, e.g. "answers.txt.student1". The
        // order is the two served files and then the two hand-ins, which the comparison loop below
        // depends on.
        File [] written = { new File ( "Lab1.java" ) , new File ( "notes.txt" ) ,
                            new File ( "Lab1Done.java." + id ) , new File ( "answers.txt." + id ) } ;
        LockdownServer server = new LockdownServer ( 12344 ) ;
        try
        {
            // The server's files are chosen through its own drop area and confirmed with "Done
            // dragging" before run starts accepting clients.
            Drop . files ( find ( server . m_ui , JTextArea.class , null ) , served ) ;
            find ( server . m_ui , JButton.class , "Done dragging" ) . doClick () ;
            // A daemon thread is used so that a server still blocked in accept does not keep the
            // JVM alive after the test.
            daemon ( server :: run ) ;

            ClientPlayer client = new ClientPlayer ( "127.0.0.1" , id ) ;
            // The client window is private to ClientPlayer, so it is read by reflection.
            Field uiField = ClientPlayer.class . getDeclaredField ( "m_ui" ) ;
            uiField . setAccessible ( true ) ;
            ClientUI ui = (ClientUI) uiField . get ( client ) ;
            JButton button = find ( ui , JButton.class , "Send GitHubId" ) ;
            // The first click sends the id before run starts. The same button object is clicked
            // again after the drop, because its label changes between steps.
            button . doClick () ;
            // An IOException from run is ignored because the thread only has to live as long as
            // the test.
            daemon ( () -> { try { client . run () ; } catch ( IOException e ) { } } ) ;
            Drop . files ( find ( ui , JTextArea.class , null ) , handIns ) ;
            button . doClick () ; // "Done Dragging Files"

            while ( ! "Upload ok" . equals ( button . getText () ) ) Thread . sleep ( 100 ) ;
            // Once the button reads "Upload ok", each output is compared with its source. For i =
            // 0 and 1 the source is a served file; for i = 2 and 3 it is the hand-in two places
            // back, e.g. i = 3 compares answers.txt with answers.txt.student1.
            for ( int i = 0 ; i < 4 ; i ++ )
            {
                File from = i < 2 ? served [ i ] : handIns [ i - 2 ] ;
                assertArrayEquals ( Files . readAllBytes ( from . toPath () ) ,
                                    Files . readAllBytes ( written [ i ] . toPath () ) ) ;
            }

            // the same student again: one entry, still done
            Player first = server . m_players . get ( 0 ) ;
            while ( ! first . done () ) Thread . sleep ( 100 ) ;
            // The test waits until the first player is done, then logs in again by hand: it reads
            // the server's "login" prompt and answers with the same id. It then waits until index
            // 0 holds a new Player object, and the list must still have one entry, marked done.
            try ( Socket again = new Socket ( "127.0.0.1" , 12344 ) )
            {
                // A 10 s read timeout makes a missing prompt fail the read instead of hanging
                // until the 90 s test timeout.
                again . setSoTimeout ( 10000 ) ;
                assertEquals ( "login" , new DataInputStream ( again . getInputStream () ) . readUTF () ) ;
                new DataOutputStream ( again . getOutputStream () ) . writeUTF ( id ) ;
                while ( server . m_players . get ( 0 ) == first ) Thread . sleep ( 100 ) ;
            }
            assertEquals ( 1 , server . m_players . size () ) ;
            assertTrue ( server . m_players . get ( 0 ) . done () ) ;
        }
        finally
        {
            // Closing the server socket frees port 12344 for the other test. The written files are
            // deleted because they sit in the working directory, not in the temporary folder.
            server . m_server . close () ;
            for ( File f : written ) f . delete () ;
        }
    }

    @Test ( timeout = 30000 )
    public void clientStopsWhenADownloadCannotBeSaved () throws Exception
    {
        // A directory named Lab2.java in the working directory makes saving a download under that
        // name fail.
        File inTheWay = new File ( "Lab2.java" ) ;
        inTheWay . mkdir () ;
        try ( ServerSocket server = new ServerSocket ( 12344 ) )
        {
            ClientPlayer client = new ClientPlayer ( "127.0.0.1" , "student2" ) ;
            Field uiField = ClientPlayer.class . getDeclaredField ( "m_ui" ) ;
            uiField . setAccessible ( true ) ;
            find ( (ClientUI) uiField . get ( client ) , JButton.class , "Send GitHubId" ) . doClick () ;
            Thread run = daemon ( () -> { try { client . run () ; } catch ( IOException e ) { } } ) ;

            ByteArrayOutputStream bytes = new ByteArrayOutputStream () ;
            DataOutputStream out = new DataOutputStream ( bytes ) ;
            // The server's whole reply is built in advance: a header announcing 3 bytes, the 3
            // bytes "abc", and then a "ping" command the client must never reach.
            out . writeUTF ( "download:Lab2.java:3" ) ;
            out . write ( "abc" . getBytes () ) ;
            out . writeUTF ( "ping" ) ;
            try ( Socket s = server . accept () )
            {
                s . getOutputStream () . write ( bytes . toByteArray () ) ;
                // the file's bytes are not read as commands: the client stops
                run . join ( 5000 ) ;
                // join waits at most 5 s, so a false isAlive shows that run returned by itself.
                assertFalse ( run . isAlive () ) ;
            }
        }
        finally
        {
            // File.delete can remove the directory only because nothing was written into it.
            inTheWay . delete () ;
        }
    }

    /**
     * Writes the text to temp/folder/name, creating the folder if needed, and returns that file.
     */
    private File file ( String folder , String name , String text ) throws IOException
    {
        File dir = new File ( m_tmp . getRoot () , folder ) ;
        dir . mkdirs () ;
        return Files . write ( new File ( dir , name ) . toPath () , text . getBytes () ) . toFile () ;
    }

    private static Thread daemon ( Runnable r )
    {
        Thread t = new Thread ( r ) ;
        t . setDaemon ( true ) ;
        t . start () ;
        return t ;
    }

    /**
     * This is a depth-first search returning the first component of the given type. When text is
     * not null, the type must be a button class, because the child is cast to AbstractButton and
     * its label must match exactly.
     */
    private static < T extends Component > T find ( Container c , Class < T > type , String text )
    {
        for ( Component child : c . getComponents () )
        {
            if ( type . isInstance ( child ) && ( text == null
                    || text . equals ( ( (AbstractButton) child ) . getText () ) ) )
                return type . cast ( child ) ;
            if ( child instanceof Container )
            {
                T found = find ( (Container) child , type , text ) ;
                if ( found != null ) return found ;
            }
        }
        return null ;
    }
}
