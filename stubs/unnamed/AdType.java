// Stand-in for the AppLovin SDK's ad type (the real SDK can't serve these names): the kinds of ad
// the app asks the stand-in ad service for.
package unnamed;

public enum AdType {
    INTERSTITIAL
}
