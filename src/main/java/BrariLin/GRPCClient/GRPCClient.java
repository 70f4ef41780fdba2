/*
 * Looks up the current coordinator host in ZooKeeper and sends a search query to it over gRPC,
 * returning the matching file names. The constructor opens the ZooKeeper session with this object
 * as its watcher. Each search re-reads the coordinator address first, and a child-change event
 * under the coordinator path refreshes it too. getAddress is synchronized because it runs from
 * both the caller's thread and the ZooKeeper event thread.
 */
package BrariLin.GRPCClient;

import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;

import java.io.IOException;
import java.util.List;

import org.AutoHealerAndClusterSearch.SearchReply;
import org.AutoHealerAndClusterSearch.SearchRequest;
import org.AutoHealerAndClusterSearch.SearchServiceGrpc;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooKeeper;
import org.apache.zookeeper.data.Stat;

public class GRPCClient implements Watcher {

    private ZooKeeper zooKeeper;
    /**
     * ZooKeeper connection string, taken from the zookeeper.address system property when it is
     * set.
     */
    private final String address = System.getProperty("zookeeper.address", "192.168.184.10:2181");
    /**
     * Session timeout in milliseconds, handed to the ZooKeeper constructor.
     */
    private final int SESSION_TIMEOUT = 3000;
    private final String COORDINATOR_ZNODE_PATH = "/coordinator_node";
    private String coordinatorAddress;
    private String coordinatorZnode;

    public GRPCClient() throws IOException, InterruptedException {
        connectToZookeeper();
    }


    /**
     * Each call opens a fresh plaintext channel to the coordinator host on port 6565 and blocks
     * for the reply; the finally block shuts the channel down whether the call succeeds or throws.
     */
    public List<String> search(String query) throws InterruptedException, KeeperException {
        getAddress();
        ManagedChannel channel = ManagedChannelBuilder
                .forAddress(coordinatorAddress, 6565)
                .usePlaintext()
                .build();
        SearchServiceGrpc.SearchServiceBlockingStub stub = SearchServiceGrpc.newBlockingStub(channel);
        SearchRequest request = SearchRequest.newBuilder().setQuery(query).build();
        try {
            SearchReply reply = stub.search(request);
            return reply.getFilesList();
        } finally {
            channel.shutdown();
        }
    }

    /**
     * This function gets the address of coordinator node from zookeeper
     * @throws InterruptedException
     * @throws KeeperException
     */
    private synchronized void getAddress() throws InterruptedException, KeeperException {
        List<String> children;
        // Passing this sets a one-time watch, so every call re-arms the NodeChildrenChanged
        // notification handled in process.
        children = zooKeeper.getChildren(COORDINATOR_ZNODE_PATH, this);
        if (children.isEmpty())
            throw new KeeperException.NoNodeException(COORDINATOR_ZNODE_PATH);
        // Uses the first child in the order ZooKeeper returns them.
        coordinatorZnode = children.get(0);
        String path = COORDINATOR_ZNODE_PATH + "/" + coordinatorZnode;
        // If the child vanished between the two reads, the previously stored address is kept.
        Stat stat = zooKeeper.exists(path, false);
        if (stat == null)
            return;

        coordinatorAddress = new String(zooKeeper.getData(path, false, stat));
        // Keeps only the host part of the stored value, e.g. "host:7000" becomes "host", because
        // search always dials port 6565.
        coordinatorAddress = coordinatorAddress.split(":")[0];
    }

    /**
     * This function blocks the calling thread until the zookeeper object is notified
     * @throws InterruptedException
     */
    private void run() throws InterruptedException{
        synchronized (zooKeeper) {
            // Releases the ZooKeeper monitor and returns only after notify or notifyAll on that
            // object, or an interrupt.
            zooKeeper.wait();
        }
    }

    /**
     * This function closes the connection with zookeeper
     * @throws InterruptedException
     */
    public void close() throws InterruptedException {
        zooKeeper.close();
    }

    /**
     * This function connects to zookeeper
     * @throws IOException
     */
    private void connectToZookeeper() throws IOException {
        // Passing this routes session and watch events to process.
        this.zooKeeper = new ZooKeeper(address, SESSION_TIMEOUT, this);
    }

    @Override
    public void process(WatchedEvent watchedEvent) {
        switch (watchedEvent.getType()) {
            case NodeChildrenChanged -> {
                try {
                    getAddress();
                } catch (InterruptedException | KeeperException e) {
                    // Checked failures are rethrown unchecked on the ZooKeeper event thread.
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
