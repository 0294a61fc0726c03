/*
 * Keys for unread indicators. The three unread keys are camelCase, unlike the snake_case keys of
 * the other classes, and match only in that exact form.
 */
package be.peldania.app.data.model;

public final class UnreadDotsFields {
    public static final String UNREAD_UPDATE = "unreadUpdate";
    public static final String UNREAD_EVENT = "unreadEvent";
    public static final String UNREAD_MESSAGE = "unreadMessage";
    public static final String ID = "id";
}
