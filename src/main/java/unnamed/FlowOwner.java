package unnamed;

/** The collector that aborted a flow, carried by FlowAbortException. */
public interface FlowOwner {
}
