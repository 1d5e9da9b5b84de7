/*
 * Throws NumberFormatException whose message joins the text and both parts in order, with no
 * separators.
 */
package app.errors;

public final class FormatErrors {
    public static void throwFormatError(String message, Object part1, Object part2) {
        String fullMessage = new StringBuilder(message)
                .append(part1)
                .append(part2)
                .toString();
        throw new NumberFormatException(fullMessage);
    }
}
