/*
 * Three clipboard content kinds, each holding the lowercase label that getLabel returns, such as
 * "html" for HTML.
 */
package clipboard;

import kotlin.enums.EnumEntries;

enum ClipboardContentType {
    PLAIN_TEXT("plain-text"),
    HTML("html"),
    IMAGE("image");

    private final String label;
    private static final EnumEntries entries = i8.a_2.a(values());

    public final String getLabel() {
        return this.label;
    }

    ClipboardContentType(String str) {
        this.label = str;
    }
}
