/*
 * Exposes three methods to the page's script and passes each to the CFWebIntentInterface given at
 * construction, which does the work. getAppList turns the resolved activities into a JSON array
 * string the script can parse, such as [{"appName":"A","appPackage":"p"}]. The WebView calls these
 * methods on its own background thread, not the UI thread, so an implementation that touches views
 * must switch threads itself.
 */
package com.playgoldmaster;

import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.webkit.JavascriptInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The JavaScript bridge of the Cashfree checkout page: the page asks for the UPI apps that can
 * open its payment link, opens one, and asks for the order to be verified.
 */
public class MyJavaScriptInterface {
    private final CFWebIntentInterface cfWebIntentInterface;

    public MyJavaScriptInterface(CFWebIntentInterface cfWebIntentInterface) {
        this.cfWebIntentInterface = cfWebIntentInterface;
    }

    /** The apps that can open link, as JSON of their names and packages. */
    @JavascriptInterface
    public String getAppList(String link) throws JSONException {
        JSONArray apps = new JSONArray();
        // Each entry pairs the application's name from getAppName with its package, in the order
        // of the returned list; an empty list gives "[]".
        for (ResolveInfo info : cfWebIntentInterface.getAppList(link)) {
            apps.put(new JSONObject()
                    .put("appName", cfWebIntentInterface.getAppName(info.activityInfo.applicationInfo))
                    .put("appPackage", info.activityInfo.packageName));
        }
        return apps.toString();
    }

    @JavascriptInterface
    public void openApp(String appPkg, String url) {
        cfWebIntentInterface.openApp(appPkg, url);
    }

    @JavascriptInterface
    public void paymentVerify(String orderId) {
        cfWebIntentInterface.onPaymentVerify(orderId);
    }

    public interface CFWebIntentInterface {
        List<ResolveInfo> getAppList(String link);

        String getAppName(ApplicationInfo pkg);

        void openApp(String appPkg, String url);

        void onPaymentVerify(String orderId);
    }
}
