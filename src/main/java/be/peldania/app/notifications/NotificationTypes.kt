/*
 * Maps each notification kind to the "type" tag that push payloads carry.
 */
package be.peldania.app.notifications

enum class NotificationTypes(val tag: String) {
    EVENT("new_event"),
    MESSAGE("new_message"),
    FEED("new_feed")
}
