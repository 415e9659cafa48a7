package unnamed;

/**
 * The review-info request made once the service is bound: its answer completes the result
 * completion, a failure the failure completion (the plugin passes one completion for both).
 */
public final class ReviewRequestCall {
    public final ReviewContext client;
    public final TaskCompletion result;
    public final TaskCompletion failure;

    public ReviewRequestCall(ReviewContext client, TaskCompletion result, TaskCompletion failure) {
        this.client = client;
        this.result = result;
        this.failure = failure;
    }
}
