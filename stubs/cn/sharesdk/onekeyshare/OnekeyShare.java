// Stand-in for MobSDK / ShareSDK: a plain local stand-in that lets the app's code run (no network, nothing is posted); not the SDK's code.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * A share of a title, text, image and link. show() records the share (read it back with
 * getShownShares() / getLastShown()) and reports it in a toast.
 */
public class OnekeyShare {
    private static final List<OnekeyShare> shown = new ArrayList<>();

    private boolean ssoDisabled;
    private String title;
    private String titleUrl;
    private String text;
    private String imagePath;
    private String url;

    public void disableSSOWhenAuthorize() { ssoDisabled = true; }

    public void setTitle(String title) { this.title = title; }

    public void setTitleUrl(String titleUrl) { this.titleUrl = titleUrl; }

    public void setText(String text) { this.text = text; }

    /** A path of a picture on the device. */
    public void setImagePath(String imagePath) { this.imagePath = imagePath; }

    public void setUrl(String url) { this.url = url; }

    public boolean isSsoDisabled() { return ssoDisabled; }

    public String getTitle() { return title; }

    public String getTitleUrl() { return titleUrl; }

    public String getText() { return text; }

    public String getImagePath() { return imagePath; }

    public String getUrl() { return url; }

    public void show(Context context) {
        synchronized (shown) {
            shown.add(this);
        }
        Log.i("OnekeyShare", "share: title=" + title + " url=" + url + " text=" + text + " image=" + imagePath);
        Toast.makeText(context, "已分享：" + title, Toast.LENGTH_SHORT).show();
    }

    public static List<OnekeyShare> getShownShares() {
        synchronized (shown) {
            return new ArrayList<>(shown);
        }
    }

    public static OnekeyShare getLastShown() {
        synchronized (shown) {
            return shown.isEmpty() ? null : shown.get(shown.size() - 1);
        }
    }
}
