package unnamed;

/** The messaging RPC client handed to a TopicSubscriber (a library fragment no job reaches). */
public abstract class RpcClient {
}
