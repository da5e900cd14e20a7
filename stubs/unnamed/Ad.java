// Stand-in for the AppLovin SDK's loaded ad (the real SDK can't serve these names): a local ad;
// nothing is fetched from any server.
package unnamed;

public class Ad {
}
