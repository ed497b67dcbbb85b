/*
 * Style carrying the expanded body text for a big-text notification.
 */
package unnamed;

public final class BigTextStyle extends Style {
    public CharSequence bigText;
}
