/*
 * Holds one promoted app's icon URL, display name and link, all set by the constructor.
 */
package zenvitec.gallery.Splashexitmatrixapps34.model;

public final class AppItem {
    public String iconUrl;
    public String appLink;
    public String appName;

    public AppItem(String iconUrl, String appName, String appLink) {
        this.appName = appName;
        this.appLink = appLink;
        this.iconUrl = iconUrl;
    }
}
