package unnamed;

import java.util.concurrent.Future;

/**
 * Runs tasks in the background.
 */
public interface TaskSubmitter {

    Future<?> submit(Runnable task);
}
