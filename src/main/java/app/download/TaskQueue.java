package app.download;

/**
 * Queue of BaseTask.QueuedTask holders. Adding, removing and lookup all take the holder itself.
 */
public interface TaskQueue {

    boolean offerTask(BaseTask.QueuedTask taskHolder);

    void removeTask(BaseTask.QueuedTask taskHolder);

    boolean containsTask(BaseTask.QueuedTask taskHolder);
}
