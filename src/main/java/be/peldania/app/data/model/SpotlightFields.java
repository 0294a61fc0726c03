/*
 * Keys of a spotlight record, with nested classes for its profile object and its likers list.
 * PROFILE and LIKERS hold the same 23 profile keys and differ only in prefix, so both groups use
 * the same child names. Their extra, answers, last_spotlight, state and tags entries are object
 * keys only; ProfileFields keeps the inner fields of those as nested classes, but they are not
 * expanded here. ProfileFields.LAST_SPOTLIGHT goes the other way and names spotlight keys under a
 * profile.
 */
package be.peldania.app.data.model;

public final class SpotlightFields {
    public static final String UPDATED_AT = "updated_at";
    public static final String MESSAGE = "message";
    public static final String DELETED_AT = "deleted_at";
    /**
     * LIKED and LIKES_COUNT are scalar keys of the spotlight itself, separate from the likers list
     * named by LIKERS.$.
     */
    public static final String LIKED = "liked";
    public static final String ID = "id";
    public static final String LIKES_COUNT = "likes_count";
    public static final String TRIBE_ID = "tribe_id";
    public static final String CREATED_AT = "created_at";

    /**
     * The same strings appear in TribeFields.PROFILE, so a profile key reached from either class
     * resolves to equal text.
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
        /**
         * profile.last_spotlight points from the profile back into a spotlight object. No constant
         * goes deeper, so the chain ends here instead of repeating spotlight keys.
         */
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
     * Identical to PROFILE with likers. in place of profile., and to FeedItemFields.LIKES with
     * likers. in place of likes.
     */
    public static final class LIKERS {
        public static final String $ = "likers";

        public static final String UPDATED_AT = "likers.updated_at";
        public static final String PHONE = "likers.phone";
        public static final String ORDER = "likers.order";
        public static final String DAYS_BEFORE_ACCESS = "likers.days_before_access";
        public static final String LAST_NAME = "likers.last_name";
        public static final String BIO = "likers.bio";
        public static final String EXTRA = "likers.extra";
        public static final String FUNCTION = "likers.function";
        public static final String HAS_CUSTOM_IMAGE = "likers.has_custom_image";
        public static final String TOTEM_NAME = "likers.totem_name";
        public static final String ID = "likers.id";
        public static final String PROGRESS = "likers.progress";
        public static final String DELETED_AT = "likers.deleted_at";
        public static final String ANSWERS = "likers.answers";
        public static final String FIRST_NAME = "likers.first_name";
        public static final String LAST_SPOTLIGHT = "likers.last_spotlight";
        public static final String IMAGE = "likers.image";
        public static final String STATE = "likers.state";
        public static final String TRIBE_ID = "likers.tribe_id";
        public static final String EMAIL = "likers.email";
        public static final String TAGS = "likers.tags";
        public static final String WORKPLACE = "likers.workplace";
        public static final String CREATED_AT = "likers.created_at";
    }
}
