/*
 * Small string helpers that build text from menu items, fragments and XML parser positions.
 */
package app.text;

import android.app.Fragment;
import android.view.MenuItem;

import org.xmlpull.v1.XmlPullParser;

public class TextUtils {

    /**
     * Appends to the caller's builder, so the builder keeps the title, and the result is the
     * builder's whole content, not just the title.
     */
    public static String appendEntry(MenuItem menu, StringBuilder sb) {
        return sb.append(menu.getTitle()).toString();
    }

    public static String concatWithFormat(String prefix, Fragment fragment, String suffix) {
        // Uses the fragment's toString, so a null fragment gives "null" in the result.
        return prefix + fragment + suffix;
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String appendPosition(XmlPullParser parser, StringBuilder sb, String type) {
        // Appends the parser's position description and then type, with no separator between them,
        // to the caller's builder.
        return sb.append(parser.getPositionDescription()).append(type).toString();
    }

    public static StringBuilder newBuilder(String entry) {
        return new StringBuilder().append(entry);
    }
}
