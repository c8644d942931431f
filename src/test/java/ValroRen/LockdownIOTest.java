/*
 * Windows paths lose the drive letter and get forward slashes, and null becomes an empty string.
 * getTail keeps what follows the last separator of either kind.
 */
package ValroRen;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LockdownIOTest {

    @Test
    public void windowsPathsBecomeUnixAndTailsDropFolders() {
        assertEquals("/labs/A.java", LockdownIO.fixPath("C:\\labs\\A.java"));
        assertEquals("c.txt", LockdownIO.getTail("/a/b/c.txt"));
        assertEquals("c.txt", LockdownIO.getTail("a\\b\\c.txt"));
        assertEquals("", LockdownIO.fixPath(null));
    }
}
