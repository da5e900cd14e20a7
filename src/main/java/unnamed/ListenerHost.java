package unnamed;

/**
 * Marks a screen that hands its lifecycle calls to LifecycleListeners.
 */
public interface ListenerHost {
}
