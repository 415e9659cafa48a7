package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/** Receives the review dialog's outcome and completes its task, whatever the result code. */
public final class ResultReceiverCallback extends ResultReceiver {
    public final TaskCompletion completion;

    public ResultReceiverCallback(Handler handler, TaskCompletion completion) {
        super(handler);
        this.completion = completion;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // A task completes once; a repeated report is dropped.
        if (!completion.task.isComplete()) {
            completion.setResult(null);
        }
    }
}
