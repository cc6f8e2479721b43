/*
 * Tests the macOS helper commands Attr, FileHelperCommand and AEPermit, plus the four-character
 * code helpers of FileManager, using small files written under target/home/attr. Each command is
 * driven through its main and judged by its captured output, so the exact message texts are part
 * of what is checked.
 */
package us.ixtaro.osx;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.jupiter.api.Test;

import us.ixtaro.Capture;
import us.ixtaro.osx.eio.FileManager;

class MacCommandsTest {

    /**
     * Creates the attr folder if needed and writes three bytes, which is why basic:size is 3
     * further down.
     */
    static Path file(String name) throws Exception {
        Path f = Path.of("target", "home", "attr", name).toAbsolutePath();
        Files.createDirectories(f.getParent());
        Files.writeString(f, "abc");
        return f;
    }

    @Test
    void attrListsViewsAndPrintsAttributes() throws Exception {
        String f = file("a.txt").toString();
        // rw-r----- gives the owner read and write, the group read only and others nothing,
        // matching the permission checks that follow.
        Files.setPosixFilePermissions(Path.of(f), PosixFilePermissions.fromString("rw-r-----"));
        // -l lists each attribute view, followed by its attribute names indented with a tab.
        String list = Capture.out(() -> Attr.main(new String[]{"-l"}));
        assertTrue(list.contains("View: posix\n") && list.contains("\tpermissions\n"), list);
        String perms = Capture.out(() -> Attr.main(new String[]{"posix:permissions", f}));
        assertTrue(perms.startsWith("posix:permissions = [") && perms.contains("OWNER_WRITE")
                && perms.contains("GROUP_READ") && !perms.contains("GROUP_WRITE") && !perms.contains("OTHERS"), perms);
        // View and attribute may be one view:attribute word or two separate words. A view without
        // an attribute is rejected, and so is a wrong number of arguments.
        assertEquals("basic:size = 3\n", Capture.out(() -> Attr.main(new String[]{"basic", "size", f})));
        String all = Capture.out(() -> Attr.main(new String[]{"basic:*", f}));
        // basic:* prints the whole attribute map in its name=value form.
        assertTrue(all.contains("size=3") && all.contains("isRegularFile=true"), all);
        assertEquals("Attr: Invalid view:attribute\n", Capture.out(() -> Attr.main(new String[]{"posix", f})));
        assertEquals("Attr: missing or invalid arguments\n", Capture.out(() -> Attr.main(new String[]{f})));
        assertEquals("Attr: missing or invalid arguments\n", Capture.out(() -> Attr.main(new String[]{"basic", "size", f, f})));
        assertTrue(Capture.out(() -> Attr.main(new String[]{"basic:size", f + ".none"})).endsWith("doesn't exist\n"));
    }

    @Test
    void convertersAndFourCharCodes() {
        // osType turns an int back into four characters, so it reverses OSTypeToInt.
        assertEquals("asup", Attr.osType(FileManager.OSTypeToInt("asup")));
        assertEquals("logs", Attr.osType(0x1_6c6f_6773L)); // only the low 32 bits count
        byte[] b = new byte[6];
        // pokeInt stores the int big-endian at the given offset and leaves bytes 0 and 1
        // untouched: 0x41424344 becomes 'A','B','C','D' in bytes 2 to 5.
        Attr.pokeInt(b, 2, 0x41424344);
        assertArrayEquals(new byte[]{0, 0, 'A', 'B', 'C', 'D'}, b);
        // toOctal prints a number in base 8: 420 is 6*64 + 4*8 + 4, so it gives "644".
        assertEquals("644", Attr.toOctal.apply(420L));
        assertThrows(FileNotFoundException.class, () -> FileManager.findFolder(FileManager.kUserDomain, FileManager.OSTypeToInt("desk")));
    }

    @Test
    void fileHelperCommandRunsTheMacCommands() throws Exception {
        String f = file("b.txt").toString();
        // open names the default application unless a third argument gives an application path.
        assertEquals("open: " + f + " with its default application\n",
                Capture.out(() -> FileHelperCommand.main(new String[]{"open", f})));
        assertEquals("open: " + f + " with /Applications/Safari.app\n",
                Capture.out(() -> FileHelperCommand.main(new String[]{"open", f, "/Applications/Safari.app"})));
        assertEquals("osascript: quit app \"Safari\"\n", Capture.out(() -> FileHelperCommand.main(new String[]{"quit", "Safari"})));
        // app prints the application path registered for the file. For an unknown extension, the
        // IOException carrying the osascript message is printed instead of thrown.
        assertEquals("/System/Applications/TextEdit.app\n", Capture.out(() -> FileHelperCommand.main(new String[]{"app", f})));
        String err = Capture.out(() -> FileHelperCommand.main(new String[]{"app", f + ".xyz"}));
        assertTrue(err.startsWith("java.io.IOException: osascript: ") && err.contains("no application opens"), err);
        assertEquals("FileHelperCommand: missing arguments\n", Capture.out(() -> FileHelperCommand.main(new String[]{"open"})));
    }

    @Test
    void aePermitAsksTheNativeLibrary() {
        // TRUE is read without regard to case, and the bundle id and flag are echoed along with
        // the native call's status code.
        assertEquals("AEPermit: bundleID: com.apple.Safari [true] = -600\n",
                Capture.out(() -> AEPermit.main(new String[]{"com.apple.Safari", "TRUE"})));
        assertEquals(-600, AEPermit.aePermit("com.apple.Safari", false));
        // This bundle id, and a missing second argument, are both refused with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> AEPermit.main(new String[]{"us.ixtaro.HalfPipe", "true"}));
        assertThrows(IllegalArgumentException.class, () -> AEPermit.main(new String[]{"com.apple.Safari"}));
    }
}
