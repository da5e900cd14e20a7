package unnamed;

/**
 * Receives the lifecycle calls of the AbsActivity or AbsFragment it is registered with.
 */
public interface LifecycleListener {

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
