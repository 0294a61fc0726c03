/*
 * Keys of a tribe record: flat settings such as name, language, logo and the chat and group flags,
 * plus nested groups for its profile object and its labels, feedback_buttons and topic_groups
 * lists. Each nested class repeats, with its own prefix, the keys of another key set: PROFILE the
 * 23-key profile set, LABELS LabelFields, FEEDBACK_BUTTONS FeedbackButtonFields, and TOPIC_GROUPS
 * TopicGroupFields plus tags. UserFields.TRIBES lists the flat keys here plus profile, labels,
 * topic_groups and feedback_buttons as paths from a user, without going deeper.
 */
package be.peldania.app.data.model;

public final class TribeFields {
    public static final String UPDATED_AT = "updated_at";
    /**
     * DISABLE_CHAT, HIDE_CHAT and HIDE_GROUPS are each their own key; this class derives none of
     * them from another.
     */
    public static final String DISABLE_CHAT = "disable_chat";
    public static final String LOGO = "logo";
    public static final String ID = "id";
    public static final String HIDE_CHAT = "hide_chat";
    public static final String LANGUAGE = "language";
    public static final String NAME = "name";
    public static final String SUPPORT_EMAIL = "support_email";
    public static final String PRIMARY_COLOR = "primary_color";
    public static final String HIDE_GROUPS = "hide_groups";
    public static final String CAN_CHANGE_TOTEM_NAME = "can_change_totem_name";
    public static final String CREATED_AT = "created_at";

    /**
     * Apart from the prefix, these are the same 23 keys as SpotlightFields.PROFILE and
     * FeedItemFields.LIKES.
     */
    public static final class PROFILE {
        public static final String $ = "profile";

        public static final String UPDATED_AT = "profile.updated_at";
        public static final String PHONE = "profile.phone";
        public static final String ORDER = "profile.order";
        public static final String DAYS_BEFORE_ACCESS = "profile.days_before_access";
        public static final String LAST_NAME = "profile.last_name";
        public static final String BIO = "profile.bio";
        public static final String EXTRA = "profile.extra";
        public static final String FUNCTION = "profile.function";
        public static final String HAS_CUSTOM_IMAGE = "profile.has_custom_image";
        public static final String TOTEM_NAME = "profile.totem_name";
        public static final String ID = "profile.id";
        public static final String PROGRESS = "profile.progress";
        public static final String DELETED_AT = "profile.deleted_at";
        public static final String ANSWERS = "profile.answers";
        public static final String FIRST_NAME = "profile.first_name";
        public static final String LAST_SPOTLIGHT = "profile.last_spotlight";
        public static final String IMAGE = "profile.image";
        public static final String STATE = "profile.state";
        public static final String TRIBE_ID = "profile.tribe_id";
        public static final String EMAIL = "profile.email";
        public static final String TAGS = "profile.tags";
        public static final String WORKPLACE = "profile.workplace";
        public static final String CREATED_AT = "profile.created_at";
    }

    /**
     * The same strings as FeedItemFields.LABELS, held as separate constants, so changing one
     * leaves the other as it was.
     */
    public static final class LABELS {
        public static final String $ = "labels";

        public static final String ID = "labels.id";
        public static final String LABEL = "labels.label";
        public static final String TRIBE_ID = "labels.tribe_id";
    }

    /**
     * FeedbackButtonFields with a feedback_buttons. prefix. ORDER here is feedback_buttons.order,
     * distinct from profile.order in PROFILE.
     */
    public static final class FEEDBACK_BUTTONS {
        public static final String $ = "feedback_buttons";

        public static final String ID = "feedback_buttons.id";
        public static final String TEXT = "feedback_buttons.text";
        public static final String ENABLED = "feedback_buttons.enabled";
        public static final String ORDER = "feedback_buttons.order";
    }

    /**
     * TAGS stops at topic_groups.tags. Single tag keys under a group come from
     * TopicGroupFields.TAGS, whose paths start at the group.
     */
    public static final class TOPIC_GROUPS {
        public static final String $ = "topic_groups";

        public static final String ICON = "topic_groups.icon";
        public static final String IMAGE = "topic_groups.image";
        public static final String TAGS = "topic_groups.tags";
        public static final String TYPE = "topic_groups.type";
        public static final String LABEL = "topic_groups.label";
        public static final String ORDER = "topic_groups.order";
        public static final String CREATED_AT = "topic_groups.created_at";
        public static final String UPDATED_AT = "topic_groups.updated_at";
        public static final String DELETED_AT = "topic_groups.deleted_at";
    }
}
