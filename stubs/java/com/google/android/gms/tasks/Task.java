package com.google.android.gms.tasks;

/**
 * Stand-in for Google Play services' Task (the library can't be had here): a task that is already
 * complete when it is handed out, so a listener added to it runs at once.
 */
public class Task<TResult> {

    private final boolean successful;
    private final TResult result;

    public Task(boolean successful, TResult result) {
        this.successful = successful;
        this.result = result;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public TResult getResult() {
        return result;
    }
}
