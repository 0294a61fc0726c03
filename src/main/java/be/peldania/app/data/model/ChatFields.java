/*
 * Holds the string keys for a chat's fields and for paths through its links. Plain constants are
 * the chat's own keys; each nested class covers one link, last_message, messages, profile or
 * profiles, and its values are the link name, a dot, then a field key, with $ holding the link
 * name alone. Message paths match ChatMessageFields' plain keys, so ChatMessageFields.TEXT is text
 * and MESSAGES.TEXT is messages.text. Values are compile-time constants copied into each reading
 * class at build time.
 */
package be.peldania.app.data.model;

public final class ChatFields {
    public static final String ARCHIVED_AT = "archived_at";
    public static final String CREATED_AT = "created_at";
    public static final String DELETED_AT = "deleted_at";
    public static final String ID = "id";
    public static final String IMAGE = "image";
    public static final String MUTED = "muted";
    public static final String NAME = "name";
    public static final String TRIBE_ID = "tribe_id";
    public static final String TYPE = "type";
    /**
     * UNREAD_MESSAGES_COUNT is the plain key unread_messages_count, separate from the MESSAGES
     * link and its paths.
     */
    public static final String UNREAD_MESSAGES_COUNT = "unread_messages_count";
    public static final String UPDATED_AT = "updated_at";

    /**
     * Paths through the last_message link: the twelve plain keys of ChatMessageFields plus
     * attachment and profile, which ChatMessageFields keeps as nested classes instead.
     */
    public static final class LAST_MESSAGE {
        public static final String ATTACHMENT = "last_message.attachment";
        public static final String CONVERSATION_ID = "last_message.conversation_id";
        public static final String CREATED_AT = "last_message.created_at";
        public static final String DELETED_AT = "last_message.deleted_at";
        public static final String EXTERNAL_ID = "last_message.external_id";
        /**
         * failedToSend is written in camel case, unlike the snake_case keys around it, so a lookup
         * must use this exact spelling, last_message.failedToSend.
         */
        public static final String FAILED_TO_SEND = "last_message.failedToSend";
        public static final String ID = "last_message.id";
        /**
         * PROFILE is the path last_message.profile, a link of its own, while PROFILE_ID is
         * last_message.profile_id, a separate key.
         */
        public static final String PROFILE = "last_message.profile";
        public static final String PROFILE_ID = "last_message.profile_id";
        public static final String $ = "last_message";
        public static final String TEXT = "last_message.text";
        public static final String THUMBNAIL = "last_message.thumbnail";
        public static final String TRIBE_ID = "last_message.tribe_id";
        public static final String TYPE = "last_message.type";
        public static final String UPDATED_AT = "last_message.updated_at";
    }

    /**
     * Paths through the messages link, with the same fourteen field keys as LAST_MESSAGE under the
     * prefix messages. instead; for example LAST_MESSAGE.ID is last_message.id and MESSAGES.ID is
     * messages.id.
     */
    public static final class MESSAGES {
        public static final String ATTACHMENT = "messages.attachment";
        public static final String CONVERSATION_ID = "messages.conversation_id";
        public static final String CREATED_AT = "messages.created_at";
        public static final String DELETED_AT = "messages.deleted_at";
        public static final String EXTERNAL_ID = "messages.external_id";
        /**
         * Same camel-case failedToSend key as in LAST_MESSAGE, here as messages.failedToSend.
         */
        public static final String FAILED_TO_SEND = "messages.failedToSend";
        public static final String ID = "messages.id";
        public static final String PROFILE = "messages.profile";
        public static final String PROFILE_ID = "messages.profile_id";
        public static final String $ = "messages";
        public static final String TEXT = "messages.text";
        public static final String THUMBNAIL = "messages.thumbnail";
        public static final String TRIBE_ID = "messages.tribe_id";
        public static final String TYPE = "messages.type";
        public static final String UPDATED_AT = "messages.updated_at";
    }

    /**
     * Paths through the profile link; the values are identical to ChatMessageFields.PROFILE and
     * CommentFields.PROFILE, so a path such as profile.email reads the same whichever class
     * supplies it.
     */
    public static final class PROFILE {
        public static final String ANSWERS = "profile.answers";
        public static final String BIO = "profile.bio";
        public static final String CREATED_AT = "profile.created_at";
        public static final String DAYS_BEFORE_ACCESS = "profile.days_before_access";
        public static final String DELETED_AT = "profile.deleted_at";
        public static final String EMAIL = "profile.email";
        public static final String EXTRA = "profile.extra";
        public static final String FIRST_NAME = "profile.first_name";
        public static final String FUNCTION = "profile.function";
        public static final String HAS_CUSTOM_IMAGE = "profile.has_custom_image";
        public static final String ID = "profile.id";
        public static final String IMAGE = "profile.image";
        public static final String LAST_NAME = "profile.last_name";
        public static final String LAST_SPOTLIGHT = "profile.last_spotlight";
        public static final String ORDER = "profile.order";
        public static final String PHONE = "profile.phone";
        public static final String PROGRESS = "profile.progress";
        /**
         * Bare link name profile; it differs from PROFILES.$, profiles, only by the trailing s,
         * and the two prefixes name different links.
         */
        public static final String $ = "profile";
        public static final String STATE = "profile.state";
        public static final String TAGS = "profile.tags";
        public static final String TOTEM_NAME = "profile.totem_name";
        public static final String TRIBE_ID = "profile.tribe_id";
        public static final String UPDATED_AT = "profile.updated_at";
        public static final String WORKPLACE = "profile.workplace";
    }

    /**
     * Paths through the profiles link, with the same twenty-three field keys as PROFILE under the
     * prefix profiles.; for example PROFILE.FIRST_NAME is profile.first_name and
     * PROFILES.FIRST_NAME is profiles.first_name.
     */
    public static final class PROFILES {
        public static final String ANSWERS = "profiles.answers";
        public static final String BIO = "profiles.bio";
        public static final String CREATED_AT = "profiles.created_at";
        public static final String DAYS_BEFORE_ACCESS = "profiles.days_before_access";
        public static final String DELETED_AT = "profiles.deleted_at";
        public static final String EMAIL = "profiles.email";
        public static final String EXTRA = "profiles.extra";
        public static final String FIRST_NAME = "profiles.first_name";
        public static final String FUNCTION = "profiles.function";
        public static final String HAS_CUSTOM_IMAGE = "profiles.has_custom_image";
        public static final String ID = "profiles.id";
        public static final String IMAGE = "profiles.image";
        public static final String LAST_NAME = "profiles.last_name";
        public static final String LAST_SPOTLIGHT = "profiles.last_spotlight";
        public static final String ORDER = "profiles.order";
        public static final String PHONE = "profiles.phone";
        public static final String PROGRESS = "profiles.progress";
        public static final String $ = "profiles";
        public static final String STATE = "profiles.state";
        public static final String TAGS = "profiles.tags";
        public static final String TOTEM_NAME = "profiles.totem_name";
        public static final String TRIBE_ID = "profiles.tribe_id";
        public static final String UPDATED_AT = "profiles.updated_at";
        public static final String WORKPLACE = "profiles.workplace";
    }
}
