package naming;

import J9.r_2;

public abstract class ClassNames {
    public static final String getDisplayName(e9.b_2 info) {
        return buildDisplayName(info);
    }

    // Nested class names are joined with '$'; the package prefix is added unless it is the root package.
    private static final String buildDisplayName(e9.b_2 info) {
        String string = r_2.H(info.g().a(), '.', '$', false, 4, null);
        return info.f().c() ? string : info.f() + '.' + string;
    }
}
