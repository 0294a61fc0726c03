/*
 * Keys of a user record: its id and, in TRIBES, the paths of each tribe in its tribes list.
 */
package be.peldania.app.data.model;

public final class UserFields {
    public static final String ID = "id";

    /**
     * PROFILE, LABELS, TOPIC_GROUPS and FEEDBACK_BUTTONS are object or list keys only. Their inner
     * fields are named by the nested classes of TribeFields, with paths starting at the tribe
     * rather than the user.
     */
    public static final class TRIBES {
        public static final String $ = "tribes";

        public static final String UPDATED_AT = "tribes.updated_at";
        public static final String DISABLE_CHAT = "tribes.disable_chat";
        public static final String LOGO = "tribes.logo";
        public static final String ID = "tribes.id";
        public static final String HIDE_CHAT = "tribes.hide_chat";
        public static final String LANGUAGE = "tribes.language";
        public static final String PROFILE = "tribes.profile";
        public static final String NAME = "tribes.name";
        public static final String LABELS = "tribes.labels";
        public static final String SUPPORT_EMAIL = "tribes.support_email";
        public static final String PRIMARY_COLOR = "tribes.primary_color";
        public static final String TOPIC_GROUPS = "tribes.topic_groups";
        public static final String HIDE_GROUPS = "tribes.hide_groups";
        /**
         * Like every flat key in this class, this equals the TribeFields key of the same name with
         * tribes. in front.
         */
        public static final String CAN_CHANGE_TOTEM_NAME = "tribes.can_change_totem_name";
        public static final String CREATED_AT = "tribes.created_at";
        public static final String FEEDBACK_BUTTONS = "tribes.feedback_buttons";
    }
}
