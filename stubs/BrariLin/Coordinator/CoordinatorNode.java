/*
 * Stand-in for the coordinator node, not part of this program.
 */
package BrariLin.Coordinator;

import io.grpc.stub.StreamObserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.AutoHealerAndClusterSearch.SearchReply;
import org.AutoHealerAndClusterSearch.SearchRequest;
import org.AutoHealerAndClusterSearch.SearchServiceGrpc;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.ZooKeeper;
import org.lognet.springboot.grpc.GRpcService;

import static org.apache.zookeeper.ZooDefs.Ids.OPEN_ACL_UNSAFE;

@GRpcService
public class CoordinatorNode extends SearchServiceGrpc.SearchServiceImplBase {

    public CoordinatorNode() throws Exception {
        ZooKeeper zooKeeper = new ZooKeeper(System.getProperty("zookeeper.address"), 3000, event -> { });
        if (zooKeeper.exists("/coordinator_node", false) == null)
            zooKeeper.create("/coordinator_node", null, OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
        zooKeeper.create("/coordinator_node/c_", "localhost:6565".getBytes(), OPEN_ACL_UNSAFE,
                CreateMode.EPHEMERAL_SEQUENTIAL);
    }

    @Override
    public void search(SearchRequest request, StreamObserver<SearchReply> responseObserver) {
        List<String> words = Arrays.asList(request.getQuery().split("\\W+"));
        File[] files = new File(System.getProperty("search.folder")).listFiles();
        Arrays.sort(files);
        SearchReply.Builder reply = SearchReply.newBuilder();
        try {
            for (File file : files) {
                if (Arrays.asList(Files.readString(file.toPath()).split("\\W+")).containsAll(words))
                    reply.addFiles(file.getName());
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        responseObserver.onNext(reply.build());
        responseObserver.onCompleted();
    }
}
