/*
 * Starts the client from the command line: the server address is required and a username is
 * optional. It builds a ClientPlayer, which opens the client window, and then runs its command
 * loop until the loop ends.
 */
import java.io.IOException;

public class LockdownClient
{
    public static void main(String[] args)
    {
        try
        {
            String tcpAddress    =  args [ 0 ] ;
            // A missing username becomes an empty string, which the window shows in its text
            // field.
            String githubusername = args.length > 1 ? args[1] : "";            
            ClientPlayer player = new ClientPlayer
                        ( tcpAddress , githubusername ) ;
            System . out . println (
                "\n" + "Please DO NOT kill this window.\n"
    + "Start a new terminal window for your java work.\n"
    + "Please DO NOT disconnect from 'labnet' WiFi." + "\n" ) ;
            player . run () ;
        }
        catch (IOException e)
        {
            System.err.println("ERROR: I/O Exception: " + e);
            e .printStackTrace () ;
        }
        catch ( IndexOutOfBoundsException e ) {
            System . err.println(
                "\n" + "USAGE: java LockdownClient IP_address"
                                       + " <optional GitHubUsername>" + "\n" ) ;
        }
    }
}
