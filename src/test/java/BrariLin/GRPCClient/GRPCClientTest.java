package BrariLin.GRPCClient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import BrariLin.GRPCServiceStart;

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
        Files.writeString(folder.resolve("b"), "the lazy fox.");
        System.setProperty("zookeeper.address", new TestingServer().getConnectString());
        System.setProperty("search.folder", folder.toString());
        GRPCServiceStart.start();
        GRPCClient client = new GRPCClient();
        assertEquals(List.of("a", "b"), client.search("fox"));
        assertEquals(List.of("b"), client.search("lazy fox"));
    }

    @Test
    void searchFailsWithoutCoordinator() throws Exception {
        System.setProperty("zookeeper.address", new TestingServer().getConnectString());
        assertThrows(KeeperException.NoNodeException.class, () -> new GRPCClient().search("fox"));
    }
}
