package unnamed;

/** The messaging RPC client handed to a TopicSubscriber (a library fragment the app never reaches). */
public abstract class RpcClient {
}
