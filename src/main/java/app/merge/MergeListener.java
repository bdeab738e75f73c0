package app.merge;

/**
 * Progress and outcome of a {@link MergeTask}; called on the main thread.
 */
public interface MergeListener {
    void onStart();

    void onProgress(int progress);

    void onCancelled();

    void onError(Exception e);

    void onComplete(String result);
}
