/*
 * A Realm model with a primary-key id and three flags, one for each unread dot: events, updates
 * and messages. Each private field is reached through its getter and setter pair, so Kotlin
 * property syntax and explicit setter calls change the same stored value. A new object starts with
 * all flags false.
 */
package be.peldania.app.data.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Which tabs show an unread dot. A Java class, as callers use both property and setter forms.
 */
public class UnreadDots extends RealmObject {
    @PrimaryKey
    private long id;
    private boolean unreadEvent;
    private boolean unreadUpdate;
    private boolean unreadMessage;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public boolean getUnreadEvent() { return unreadEvent; }
    public void setUnreadEvent(boolean unreadEvent) { this.unreadEvent = unreadEvent; }
    public boolean getUnreadUpdate() { return unreadUpdate; }
    public void setUnreadUpdate(boolean unreadUpdate) { this.unreadUpdate = unreadUpdate; }
    public boolean getUnreadMessage() { return unreadMessage; }
    public void setUnreadMessage(boolean unreadMessage) { this.unreadMessage = unreadMessage; }
}
