/*
 * Holds the data for one share as a chainable builder whose setters return the same instance.
 * isValid decides whether the fields present are enough for the chosen type. Each type requires a
 * different subset of title, path, app name and URI, and any other type falls back to needing
 * title and path.
 */
package org.brivirel.features.service.share;

import android.net.Uri;
import android.text.TextUtils;

public class ShareRequest {
    private int type;
    private String title;
    private String subtitle;
    private String content;
    private String path;
    private String pageName;
    /**
     * A boxed Boolean, so getEnabled can return null when never set, distinct from an explicit
     * false.
     */
    private Boolean enabled;
    private String imageUrl;
    private String linkUrl;
    private String description;
    private String extra;
    private Uri uri;
    private String appName;
    private String packageName;

    public Boolean getEnabled() {
        return enabled;
    }

    public ShareRequest setEnabled(Boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public ShareRequest setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public String getLinkUrl() {
        return linkUrl;
    }


    public ShareRequest setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public ShareRequest setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public ShareRequest setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public String getContent() {
        return content;
    }

    public ShareRequest setContent(String content) {
        this.content = content;
        return this;
    }

    public String getAppName() {
        return appName;
    }

    public ShareRequest setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public String getPath() {
        return path;
    }

    public ShareRequest setPath(String path) {
        this.path = path;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public ShareRequest setDescription(String description) {
        this.description = description;
        return this;
    }

    public int getType() {
        return type;
    }

    public ShareRequest setType(int type) {
        this.type = type;
        return this;
    }

    public String getExtra() {
        return extra;
    }

    public ShareRequest setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    public Uri getUri() {
        return uri;
    }

    public ShareRequest setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    public String getPageName() {
        return pageName;
    }

    public ShareRequest setPageName(String pageName) {
        this.pageName = pageName;
        return this;
    }

    /**
     * TextUtils.isEmpty counts both null and "" as missing. Example: type 3 with title, path and
     * appName set but no uri is invalid, while type 2 needs only the uri. Type 0, the default, and
     * any value outside 1 to 4 take the title-and-path rule. Neither packageName, imageUrl nor
     * linkUrl is checked for any type.
     */
    public final boolean isValid() {
        switch (type) {
            case 1:
                return !TextUtils.isEmpty(title);
            case 2:
                return uri != null;
            case 3:
            case 4:
                return !TextUtils.isEmpty(title) && !TextUtils.isEmpty(path) &&
                        !TextUtils.isEmpty(appName) && uri != null;
            default:
                return !TextUtils.isEmpty(title) && !TextUtils.isEmpty(path);
        }
    }

    public ShareRequest setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public String getPackageName() {
        return packageName;
    }
}
