// Stand-in for the AppLovin SDK's loaded ad (the real SDK can't serve these names): a local ad
// that holds only its type; nothing is fetched from any server.
package unnamed;

public class Ad {
    private final AdType type;

    public Ad(AdType type) {
        this.type = type;
    }

    public AdType getType() {
        return type;
    }
}
