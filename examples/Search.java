/*
 * Prints what GRPCClient returns for all arguments joined by spaces into one query.
 */
import BrariLin.GRPCClient.GRPCClient;

public class Search {

    public static void main(String[] args) throws Exception {
        System.out.println(new GRPCClient().search(String.join(" ", args)));
    }
}
