package unnamed;

/**
 * Runs tasks on one thread.
 */
public interface TaskScheduler {
}
