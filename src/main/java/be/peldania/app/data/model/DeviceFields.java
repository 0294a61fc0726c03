/*
 * Holds thirteen string keys for a device's fields, all snake_case with no nested paths; the six
 * new_ keys and tribe_update sit beside player_id and profile_id as plain fields of the same
 * device.
 */
package be.peldania.app.data.model;

public final class DeviceFields {
    public static final String CREATED_AT = "created_at";
    public static final String DELETED_AT = "deleted_at";
    public static final String ID = "id";
    public static final String NEW_DOCUMENT = "new_document";
    public static final String NEW_EVENT = "new_event";
    public static final String NEW_FEED = "new_feed";
    public static final String NEW_GROUP_MESSAGE = "new_group_message";
    public static final String NEW_MESSAGE = "new_message";
    public static final String NEW_SPOTLIGHT = "new_spotlight";
    public static final String PLAYER_ID = "player_id";
    public static final String PROFILE_ID = "profile_id";
    public static final String TRIBE_UPDATE = "tribe_update";
    public static final String UPDATED_AT = "updated_at";
}
