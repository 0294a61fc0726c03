/*
 * Holds the string keys of a comment's own fields, and in the nested PROFILE class the paths
 * through its profile link, written as profile, a dot, then a field key. EventFields.COMMENTS
 * repeats these plain keys, plus profile, behind a comments. prefix.
 */
package be.peldania.app.data.model;

public final class CommentFields {
    public static final String COMMENT = "comment";
    public static final String CREATED_AT = "created_at";
    public static final String ID = "id";
    /**
     * PROFILE_ID is the plain key profile_id, not a path; the path form through the link is
     * PROFILE.ID, profile.id.
     */
    public static final String PROFILE_ID = "profile_id";
    public static final String TRIBE_ID = "tribe_id";
    public static final String UPDATED_AT = "updated_at";

    /**
     * Same values as ChatFields.PROFILE and ChatMessageFields.PROFILE, held as separate constants,
     * so editing a path in one class leaves the other two as they were.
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
        public static final String $ = "profile";
        public static final String STATE = "profile.state";
        public static final String TAGS = "profile.tags";
        public static final String TOTEM_NAME = "profile.totem_name";
        public static final String TRIBE_ID = "profile.tribe_id";
        public static final String UPDATED_AT = "profile.updated_at";
        public static final String WORKPLACE = "profile.workplace";
    }
}
