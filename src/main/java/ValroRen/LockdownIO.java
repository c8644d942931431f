/*
 * Static path helpers. fixPath turns a Windows-style path with an uppercase drive letter into a
 * slash path. getTail returns the part after the last slash or backslash.
 */
package ValroRen;

public class LockdownIO {

    private LockdownIO() {}

    public static String fixPath(String filename) {
        // convert a possible Windows format to Java/Unix path
        if (filename == null)
            return "";
        else if (filename.length() < 2)
            return filename;
        else {
            char c0 = filename.charAt(0) ;
            char c1 = filename.charAt(1) ;
            // Only an uppercase letter followed by ':' is removed; "C:\work\a.txt" becomes
            // "/work/a.txt", while "c:\work" becomes "c:/work".
            if (('A' <= c0) && (c0 <= 'Z') && (c1 == ':'))
                filename = filename.substring(2, filename.length());
            return filename.replace("\\", "/").trim(); 
        }
    }

    public static String getTail(String filename) {
        int i = filename.lastIndexOf("/");
        int j = filename.lastIndexOf("\\");
        // The later of the two separators wins; for "C:\work\a.txt" k is 7 and the tail is
        // "a.txt", and with no separator k is -1 and the whole trimmed string is returned.
        int k = Math.max(i,j);

        String fname = filename.substring(k >= 0 ? (k+1) : 0, filename.length());
        return fname.trim();
    }
}
