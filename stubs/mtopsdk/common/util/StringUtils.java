// Stand-in for the mtop SDK's mtopsdk.common.util.StringUtils (not served by any registry).
package mtopsdk.common.util;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
