/*
 * Holds the string keys for an event's fields: plain constants for its own keys and one nested
 * class per link, attachment, comments, form, labels, participants and tags. Nested values are the
 * link name, a dot, then a field key, and $ holds the link name alone, so COMMENTS.COMMENT is
 * comments.comment. ActivityItemFields.EVENT repeats the plain keys here, and the six link names,
 * behind an event. prefix. Values are compile-time constants that Java copies into the classes
 * reading them.
 */
package be.peldania.app.data.model;

public final class EventFields {
    public static final String CAN_PARTICIPATE_UNTIL = "can_participate_until";
    public static final String DELETED_AT = "deleted_at";
    public static final String DESCRIPTION = "description";
    public static final String DISABLE_COMMENTS = "disable_comments";
    public static final String END_DATE = "end_date";
    public static final String FULL_DAY = "full_day";
    public static final String ID = "id";
    public static final String IMAGE = "image";
    public static final String LOCATION = "location";
    public static final String MAX_PARTICIPANTS = "max_participants";
    /**
     * PARTICIPANTS_COUNT, participants_count, is a plain key apart from the PARTICIPANTS link;
     * PARTICIPATION and PARTICIPATION_STATUS are two further distinct keys.
     */
    public static final String PARTICIPANTS_COUNT = "participants_count";
    public static final String PARTICIPATION = "participation";
    public static final String PARTICIPATION_STATUS = "participation_status";
    public static final String START_DATE = "start_date";
    public static final String TITLE = "title";
    public static final String TRIBE_ID = "tribe_id";
    public static final String TYPE = "type";
    public static final String VIDEO = "video";

    /**
     * Paths through the attachment link; the values match ChatMessageFields.ATTACHMENT and,
     * without the attachment. prefix, AttachmentFields.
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
     * Paths through the comments link: CommentFields' plain keys plus profile, each after
     * comments.; PROFILE is comments.profile, a link path, while PROFILE_ID is
     * comments.profile_id, a plain key.
     */
    public static final class COMMENTS {
        public static final String COMMENT = "comments.comment";
        public static final String CREATED_AT = "comments.created_at";
        public static final String ID = "comments.id";
        public static final String PROFILE = "comments.profile";
        public static final String PROFILE_ID = "comments.profile_id";
        public static final String $ = "comments";
        public static final String TRIBE_ID = "comments.tribe_id";
        public static final String UPDATED_AT = "comments.updated_at";
    }

    /**
     * Paths through the form link, seven values counting $; for example URL is form.url and
     * ENABLED is form.enabled.
     */
    public static final class FORM {
        public static final String ANSWERED = "form.answered";
        public static final String BUTTON_TEXT = "form.button_text";
        public static final String ENABLED = "form.enabled";
        public static final String FINISHED_AT = "form.finished_at";
        public static final String ID = "form.id";
        public static final String $ = "form";
        public static final String URL = "form.url";
    }

    /**
     * Paths through the labels link; LABEL is labels.label, the field key label repeated after the
     * link name labels.
     */
    public static final class LABELS {
        public static final String ID = "labels.id";
        public static final String LABEL = "labels.label";
        public static final String $ = "labels";
        public static final String TRIBE_ID = "labels.tribe_id";
    }

    /**
     * Paths through the participants link, with the same twenty-three field keys used by the
     * profile classes in ChatFields, ChatMessageFields and CommentFields, here after
     * participants.; for example EMAIL is participants.email.
     */
    public static final class PARTICIPANTS {
        public static final String ANSWERS = "participants.answers";
        public static final String BIO = "participants.bio";
        public static final String CREATED_AT = "participants.created_at";
        public static final String DAYS_BEFORE_ACCESS = "participants.days_before_access";
        public static final String DELETED_AT = "participants.deleted_at";
        public static final String EMAIL = "participants.email";
        public static final String EXTRA = "participants.extra";
        public static final String FIRST_NAME = "participants.first_name";
        public static final String FUNCTION = "participants.function";
        public static final String HAS_CUSTOM_IMAGE = "participants.has_custom_image";
        public static final String ID = "participants.id";
        public static final String IMAGE = "participants.image";
        public static final String LAST_NAME = "participants.last_name";
        public static final String LAST_SPOTLIGHT = "participants.last_spotlight";
        public static final String ORDER = "participants.order";
        public static final String PHONE = "participants.phone";
        public static final String PROGRESS = "participants.progress";
        /**
         * Bare link name participants, the prefix of every other value in this class.
         */
        public static final String $ = "participants";
        public static final String STATE = "participants.state";
        public static final String TAGS = "participants.tags";
        public static final String TOTEM_NAME = "participants.totem_name";
        public static final String TRIBE_ID = "participants.tribe_id";
        public static final String UPDATED_AT = "participants.updated_at";
        public static final String WORKPLACE = "participants.workplace";
    }

    /**
     * Paths through the tags link; TAG is tags.tag and $ is tags, so the two differ only by the
     * .tag suffix.
     */
    public static final class TAGS {
        public static final String ID = "tags.id";
        public static final String $ = "tags";
        public static final String TAG = "tags.tag";
        public static final String TRIBE_ID = "tags.tribe_id";
    }
}
