/*
 * Checks PatcherInstall.patch against a delta built by the xdelta3 command-line tool, which must
 * be installed and on the PATH for the test to pass.
 */
package ezy.boost.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class PatcherInstallTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void patchMadeByXdelta3TurnsTheOldFileIntoTheNewOne() throws Exception {
        File old = folder.newFile("old.apk");
        File updated = folder.newFile("new.apk");
        StringBuilder text = new StringBuilder();
        // 2000 numbered lines make a file in which a single changed line gives a small delta
        // against the old file as source.
        for (int i = 0; i < 2000; i++) text.append("line ").append(i).append('\n');
        Files.write(old.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        Files.write(updated.toPath(), text.toString().replace("line 1000", "line one thousand").getBytes(StandardCharsets.UTF_8));
        File patch = new File(folder.getRoot(), "update.patch");
        // -e encodes, -f overwrites an existing output, and -s names the source file. A nonzero
        // exit fails the test before any patching.
        Process xdelta = new ProcessBuilder("xdelta3", "-e", "-f", "-s", old.getPath(), updated.getPath(), patch.getPath())
                .inheritIO().start();
        assertEquals(0, xdelta.waitFor());

        File out = new File(folder.getRoot(), "out.apk");
        assertEquals(0, PatcherInstall.patch(patch.getPath(), old.getPath(), out.getPath()));
        assertArrayEquals(Files.readAllBytes(updated.toPath()), Files.readAllBytes(out.toPath()));

        // A patch file that does not exist must give a nonzero return, not an exception.
        assertNotEquals(0, PatcherInstall.patch(new File(folder.getRoot(), "missing.patch").getPath(), old.getPath(), out.getPath()));
    }
}
