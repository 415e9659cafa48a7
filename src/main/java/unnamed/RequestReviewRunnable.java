package unnamed;

/** Runs on the review service's handler: binds to the service, then makes the review-info request. */
public final class RequestReviewRunnable implements Runnable {
    public final ReviewService service;
    public final TaskCompletion result;
    public final TaskCompletion failure;
    public final ReviewRequestCall request;

    public RequestReviewRunnable(ReviewService service, TaskCompletion result, TaskCompletion failure, ReviewRequestCall request) {
        this.service = service;
        this.result = result;
        this.failure = failure;
        this.request = request;
    }

    @Override
    public void run() {
        throw new UnsupportedOperationException("not yet: HikeApp plugin (jobs J3 to J8) and the Play Store review stand-in");
    }
}
