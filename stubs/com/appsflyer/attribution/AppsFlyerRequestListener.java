// Stand-in for AppsFlyer's com.appsflyer.attribution.AppsFlyerRequestListener, the type of logEvent's last argument.
// The app passes null and the stand-in sends nothing, so it has no callbacks.
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
}
