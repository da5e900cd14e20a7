package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * TaskSubmitter over a small thread pool. start must run before the first submit.
 */
public class ThreadPoolTaskRunner implements TaskSubmitter {
    private static final int POOL_SIZE = 2;

    private ExecutorService pool;

    public void start() {
        pool = Executors.newFixedThreadPool(POOL_SIZE);
    }

    @Override
    public Future<?> submit(Runnable task) {
        return pool.submit(task);
    }
}
