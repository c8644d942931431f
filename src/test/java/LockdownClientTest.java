/*
 * Checks that starting the client with no arguments writes its usage line to standard error.
 */
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class LockdownClientTest
{
    @Test
    public void noAddressPrintsUsage ()
    {
        ByteArrayOutputStream err = new ByteArrayOutputStream () ;
        PrintStream old = System . err ;
        // System.err is replaced for the whole JVM, so the finally block restores the old stream
        // before the assertion runs.
        System . setErr ( new PrintStream ( err , true ) ) ;
        try { LockdownClient . main ( new String [ 0 ] ) ; }
        finally { System . setErr ( old ) ; }
        assertTrue ( err . toString () . contains ( "USAGE: java LockdownClient IP_address" ) ) ;
    }
}
