package unnamed;

/**
 * One shortcut of the home screen grid: the site's name, its icon and the URL it opens.
 */
public class Site {
    public String name;
    public int icon;
    public String url;

    public Site(String name, int icon, String url) {
        this.name = name;
        this.icon = icon;
        this.url = url;
    }
}
