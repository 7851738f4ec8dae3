/*
 * Starts a StringBuilder for a log or error message.
 */
package app.user;

public class MessageBuilder {

    public static StringBuilder start(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder of(String text) {
        return start(text);
    }
}
