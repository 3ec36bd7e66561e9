/*
 * Plain mutable holder for an app's package name, display name, version name and version code.
 */
package com.dranero.escore.sdk.widget;

public class AppPackageInfo {
    public String packageName;
    public String appName;
    public String appVersionName;
    public int appVersionCode;

    @Override
    public String toString() {
        // Null fields print as the word null, since string concatenation converts them.
        return "AppPackageInfo [packageName=" + packageName + ", appName=" + appName + ", appVersionName="
                + appVersionName + ", appVersionCode=" + appVersionCode + "]";
    }
}
