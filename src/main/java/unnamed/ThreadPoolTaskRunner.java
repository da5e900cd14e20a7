package unnamed;

/**
 * TaskSubmitter that ServiceProvider starts before handing it out.
 */
public class ThreadPoolTaskRunner implements TaskSubmitter {

    public void start() {
    }
}
