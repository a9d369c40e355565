/*
 * Loads the xdelta3 native library on the first call, then passes the in, old and out file paths
 * to a native patch routine with operate 0 and returns its int result.
 */
package ezy.boost.update;

public class PatcherInstall {
    private static boolean libLoaded = false;

    public static int patch(String inFilePath, String oldFilePath, String outFilePath) {
        // Load the native library on first use
        if (!libLoaded) {
            System.loadLibrary("xdelta3");
            libLoaded = true;
        }
        return patch(0, inFilePath, oldFilePath, outFilePath);
    }

    private static native int patch(int operate, String in, String old, String out);

}
