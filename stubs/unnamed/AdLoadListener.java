// Stand-in for the AppLovin SDK's ad load listener (the real SDK can't serve these names).
package unnamed;

public interface AdLoadListener {
    void onAdReceived(Ad ad);

    void onAdFailed(int errorCode);
}
