/*
 * Runs GRPCClient against an in-process ZooKeeper test server and a temporary folder of two files.
 * A search made before GRPCServiceStart.start() must fail, and afterwards the same client must
 * return only files holding every query word. Repeated searches must not each leave a descriptor
 * open.
 */
package BrariLin.GRPCClient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import BrariLin.GRPCServiceStart;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.curator.test.TestingServer;
import org.apache.zookeeper.KeeperException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GRPCClientTest {

    @Test
    void searchFindsFilesHoldingEveryWord(@TempDir Path folder) throws Exception {
        Files.writeString(folder.resolve("a"), "the quick fox");
        // The trailing period checks that punctuation does not stop "fox" from matching.
        Files.writeString(folder.resolve("b"), "the lazy fox.");
        System.setProperty("zookeeper.address", new TestingServer().getConnectString());
        System.setProperty("search.folder", folder.toString());
        GRPCClient client = new GRPCClient();
        // With no service started yet, search throws NoNodeException rather than returning an
        // empty list.
        assertThrows(KeeperException.NoNodeException.class, () -> client.search("fox"));
        GRPCServiceStart.start();
        // Names come back bare and in alphabetical order.
        assertEquals(List.of("a", "b"), client.search("fox"));
        assertEquals(List.of("b"), client.search("lazy fox"));
        // Counting entries in /proc/self/fd ties this check to Linux.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 9; i++)
            client.search("fox");
        // The pause lets closed connections release descriptors before the recount.
        Thread.sleep(500);
        assertTrue(new File("/proc/self/fd").list().length < open + 9);
    }
}
