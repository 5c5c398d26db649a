package com.google.android.gms.tasks;

/**
 * Stand-in for Google Play services' Task (com.google.android.gms:play-services-tasks, on Google's
 * own repository): a task that is already done, with its result or its failure.
 */
public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    public Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public TResult getResult() {
        if (exception != null) throw new IllegalStateException(exception);
        return result;
    }

    /**
     * The task is done, so the listener hears it at once.
     */
    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}
