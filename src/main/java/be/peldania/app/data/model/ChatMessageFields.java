/*
 * Holds the string keys of a chat message's own fields, plus paths through its attachment and
 * profile links in nested classes. Each nested value is the link name, a dot, then a field key,
 * with $ holding the link name alone. The plain keys here are the ones ChatFields repeats under
 * last_message. and messages.
 */
package be.peldania.app.data.model;

public final class ChatMessageFields {
    public static final String CONVERSATION_ID = "conversation_id";
    public static final String CREATED_AT = "created_at";
    public static final String DELETED_AT = "deleted_at";
    public static final String EXTERNAL_ID = "external_id";
    /**
     * FAILED_TO_SEND is camel case, failedToSend, while every other key here is snake_case; code
     * matching keys must use this exact spelling.
     */
    public static final String FAILED_TO_SEND = "failedToSend";
    public static final String ID = "id";
    public static final String PROFILE_ID = "profile_id";
    public static final String TEXT = "text";
    /**
     * THUMBNAIL is its own plain key, thumbnail, beside the attachment link's paths.
     */
    public static final String THUMBNAIL = "thumbnail";
    public static final String TRIBE_ID = "tribe_id";
    public static final String TYPE = "type";
    public static final String UPDATED_AT = "updated_at";

    /**
     * Paths through the attachment link: the ten keys of AttachmentFields with attachment. in
     * front, for example WIDTH is attachment.width; EventFields.ATTACHMENT holds the same values.
     */
    public static final class ATTACHMENT {
        public static final String CREATED_AT = "attachment.created_at";
        public static final String FILE = "attachment.file";
        public static final String HEIGHT = "attachment.height";
        public static final String ID = "attachment.id";
        public static final String MD5 = "attachment.md5";
        public static final String MIME = "attachment.mime";
        public static final String NAME = "attachment.name";
        public static final String $ = "attachment";
        public static final String TYPE = "attachment.type";
        public static final String UPDATED_AT = "attachment.updated_at";
        public static final String WIDTH = "attachment.width";
    }

    /**
     * Paths through the profile link; the values equal those of ChatFields.PROFILE and
     * CommentFields.PROFILE, key for key.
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
         * Bare link name profile, the prefix of every other value in this class.
         */
        public static final String $ = "profile";
        public static final String STATE = "profile.state";
        public static final String TAGS = "profile.tags";
        public static final String TOTEM_NAME = "profile.totem_name";
        public static final String TRIBE_ID = "profile.tribe_id";
        public static final String UPDATED_AT = "profile.updated_at";
        public static final String WORKPLACE = "profile.workplace";
    }
}
