/*
 * A package name and url pair, exposed only through getters; no setter or constructor fills them.
 */
package app.model;

public class DownloadInfo {

    private String packageName;

    private String url;

    public String getPackageName() {
        return packageName;
    }

    public String getUrl() {
        return url;
    }
}
