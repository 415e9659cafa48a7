/*
 * Finds the app's config XML resource by name and walks it with a pull parser, filling
 * cordovaConfig with the content start page and the preferences. If the resource is missing,
 * nothing changes. A read error is logged and ends parsing, but what was already read stays in
 * cordovaConfig.
 */
package unnamed;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

/** Reads Cordova's res/xml/config.xml: the start page and the preferences; an app without the file gets none. */
public final class ConfigXmlParser {
    public CordovaConfig cordovaConfig = new CordovaConfig();
    // The Cordova plugin entries; the app declares none.
    public ArrayList pluginEntries = new ArrayList();

    public void parse(Context context) {
        int id = context.getResources().getIdentifier("config", "xml", context.getPackageName());
        if (id == 0) {
            return;
        }
        CordovaConfig config = cordovaConfig;
        try (XmlResourceParser xml = context.getResources().getXml(id)) {
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG && "content".equals(xml.getName())) {
                    // A later content tag overwrites an earlier one, and a tag without src sets
                    // launchUrl to null.
                    config.launchUrl = xml.getAttributeValue(null, "src");
                }
                if (event == XmlPullParser.START_TAG && "preference".equals(xml.getName())) {
                    String name = xml.getAttributeValue(null, "name");
                    String value = xml.getAttributeValue(null, "value");
                    if (name != null && value != null) {
                        // Names are lower-cased because CordovaConfig.getBoolean lower-cases its
                        // lookup, so "Fullscreen" and "fullscreen" match; a repeated name keeps
                        // the last value.
                        config.preferences.put(name.toLowerCase(Locale.ROOT), value);
                    }
                }
            }
        } catch (Exception e) {
            BridgeLog.error("Unable to read config.xml", e);
        }
    }
}
