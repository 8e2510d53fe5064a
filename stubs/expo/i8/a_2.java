package i8;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Stand-in for the obfuscated helper i8.a_2 that clipboard.ClipboardContentType calls (nobody has
 * the class): an enum's EnumEntries list built from its values(), which kotlin-stdlib does.
 */
public final class a_2 {

    public static <E extends Enum<E>> EnumEntries<E> a(E[] entries) {
        return EnumEntriesKt.enumEntries(entries);
    }
}
