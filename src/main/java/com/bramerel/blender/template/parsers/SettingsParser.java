/*
 * Walks the XML resource event by event and stores the trimmed text of each setting element under
 * its name attribute in the shared Constants map. A later setting with the same name overwrites an
 * earlier one. A setting without a name is stored under a null key.
 */
package com.bramerel.blender.template.parsers;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.bramerel.blender.template.R;
import com.bramerel.blender.template.helpers.Constants;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * Reads the app's settings file, res/xml/settings.xml, into Constants: each
 * &lt;setting name="key"&gt;value&lt;/setting&gt; becomes one value.
 */
public class SettingsParser {

    private final Context context;

    public SettingsParser(Context context) {
        this.context = context;
    }

    public void loadSettings() throws XmlPullParserException, IOException {
        XmlResourceParser parser = context.getResources().getXml(R.xml.settings);
        try {
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("setting")) {
                    String key = parser.getAttributeValue(null, "name");
                    // nextText reads the element's text and leaves the parser on its end tag, so
                    // the loop moves on past it.
                    Constants.getInstance().setValue(key, parser.nextText().trim());
                }
            }
        } finally {
            parser.close();
        }
    }
}
