package unnamed;

/** The Cordova plugin manager of the Cordova web view; the app has no Cordova plugins of its own. */
public final class CordovaPluginManager {
}
