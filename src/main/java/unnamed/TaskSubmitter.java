package unnamed;

/**
 * Runs tasks in the background.
 */
public interface TaskSubmitter {
}
