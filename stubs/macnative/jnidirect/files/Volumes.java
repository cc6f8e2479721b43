package macnative.jnidirect.files;

import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.FileSystems;

/**
 * Stand-in for the native volume listing that Show vols loads on macOS: prints each mounted file
 * store of this machine from java.nio.file.FileStore.
 */
public class Volumes {

    public static void volInfo() throws IOException {
        for (FileStore store : FileSystems.getDefault().getFileStores())
            System.out.println(store.name() + "\t" + store.type() + "\ttotal " + store.getTotalSpace()
                    + "\tusable " + store.getUsableSpace());
    }
}
