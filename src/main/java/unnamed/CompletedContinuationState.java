package unnamed;

/** The state of a continuation that has completed; resumeToken is set while a resume is pending. */
public abstract class CompletedContinuationState {
    public Object resumeToken;
}
