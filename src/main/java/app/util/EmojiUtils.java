package app.util;

import java.util.ArrayList;
import java.util.List;

public abstract class EmojiUtils {
    //parse the single emoji char
    public static String extractEmojis(String hexString) {
        List<Integer> emojiCodePoints = new ArrayList<>();

        // Iterate through the hex string and try to parse emoji code points
        int i = 0;
        while (i < hexString.length()) {
            boolean found = false;

            // Start from the longest possible code point length and go to the shortest
            for (int end = Math.min(i + 8, hexString.length()); end > i && !found; end--) {
                String hex = hexString.substring(i, end);
                try {
                    int codePoint = Integer.parseInt(hex, 16);
                    if (isEmojiCodePoint(codePoint)) {
                        emojiCodePoints.add(codePoint);
                        found = true;
                        i = end;
                    }
                } catch (NumberFormatException e) {
                    // Continue to the next shorter length if parsing fails
                }
            }

            if (!found) {
                // move to the next character if no valid code point is found
                i++;
            }
        }

        // Convert the list of code points to a string
        StringBuilder sb = new StringBuilder();
        for (int codePoint : emojiCodePoints) {
            sb.append(Character.toChars(codePoint));
        }

        return sb.toString();
    }

    public static boolean isEmojiCodePoint(int codePoint) {
        return Character.isValidCodePoint(codePoint) && (
                (codePoint >= 127462 && codePoint <= 127487) ||
                        codePoint == 127875 ||
                        (codePoint >= 128070 && codePoint <= 128171) ||
                        (codePoint >= 128400 && codePoint <= 128406) ||
                        (codePoint >= 128512 && codePoint <= 128591) ||
                        (codePoint >= 129292 && codePoint <= 129488) ||
                        (codePoint >= 129760 && codePoint <= 129784) ||
                        codePoint == 8205 || // zero width joiner
                        codePoint == 8596 || // arrows
                        codePoint == 8597 ||
                        codePoint == 9757 || // hand
                        codePoint == 9760 || codePoint == 9785 || codePoint == 9786 || // faces
                        (codePoint >= 9994 && codePoint <= 9997) || // hands
                        codePoint == 65039 // variation selector
        );
    }
}
