/*
 * Keys of a profile record. Scalar fields are plain strings, and extra, answers, last_spotlight,
 * state and tags are nested classes with $ as the object key and dotted paths for the children.
 * Only one level of nesting is named, so LAST_SPOTLIGHT.PROFILE and LAST_SPOTLIGHT.LIKERS are
 * object keys without inner paths. When a profile sits inside another record, as in
 * SpotlightFields.PROFILE or TribeFields.PROFILE, these nested groups shrink to single dotted
 * strings such as profile.extra.
 */
package be.peldania.app.data.model;

public final class ProfileFields {
    public static final String UPDATED_AT = "updated_at";
    public static final String BIO = "bio";
    public static final String ORDER = "order";
    public static final String DAYS_BEFORE_ACCESS = "days_before_access";
    public static final String LAST_NAME = "last_name";
    public static final String PHONE = "phone";
    public static final String FUNCTION = "function";
    public static final String HAS_CUSTOM_IMAGE = "has_custom_image";
    public static final String TOTEM_NAME = "totem_name";
    public static final String ID = "id";
    public static final String PROGRESS = "progress";
    public static final String DELETED_AT = "deleted_at";
    public static final String FIRST_NAME = "first_name";
    public static final String IMAGE = "image";
    public static final String TRIBE_ID = "tribe_id";
    public static final String EMAIL = "email";
    public static final String WORKPLACE = "workplace";
    public static final String CREATED_AT = "created_at";

    /**
     * EXTRA has only $: the extra value is named, but no field inside it.
     */
    public static final class EXTRA {
        public static final String $ = "extra";

    }

    /**
     * These seven strings are identical to QuestionFields.ANSWERS, so a lookup through either
     * class finds the same answer keys.
     */
    public static final class ANSWERS {
        public static final String $ = "answers";

        public static final String UPDATED_AT = "answers.updated_at";
        public static final String QUESTION_ID = "answers.question_id";
        public static final String SELECTED = "answers.selected";
        public static final String ID = "answers.id";
        public static final String ANSWER = "answers.answer";
        public static final String TRIBE_ID = "answers.tribe_id";
        public static final String CREATED_AT = "answers.created_at";
    }

    /**
     * Apart from the prefix, these are the plain SpotlightFields keys plus profile and likers.
     * SpotlightFields expands profile and likers as nested classes, but here they stop at the
     * object key.
     */
    public static final class LAST_SPOTLIGHT {
        public static final String $ = "last_spotlight";

        public static final String MESSAGE = "last_spotlight.message";
        public static final String LIKERS = "last_spotlight.likers";
        public static final String UPDATED_AT = "last_spotlight.updated_at";
        public static final String PROFILE = "last_spotlight.profile";
        public static final String CREATED_AT = "last_spotlight.created_at";
        public static final String ID = "last_spotlight.id";
        public static final String LIKED = "last_spotlight.liked";
        public static final String LIKES_COUNT = "last_spotlight.likes_count";
        public static final String DELETED_AT = "last_spotlight.deleted_at";
        public static final String TRIBE_ID = "last_spotlight.tribe_id";
    }

    /**
     * The field named STATE inside class STATE holds state.state. Java keeps type names and field
     * names apart, so ProfileFields.STATE.STATE reads that field.
     */
    public static final class STATE {
        public static final String $ = "state";

        public static final String ID = "state.id";
        public static final String TRIBE_ID = "state.tribe_id";
        public static final String DELETED_AT = "state.deleted_at";
        public static final String STATE = "state.state";
        public static final String ICON = "state.icon";
        public static final String IMAGE = "state.image";
    }

    /**
     * The same strings as FeedItemFields.TAGS, in a different order.
     */
    public static final class TAGS {
        public static final String $ = "tags";

        public static final String TRIBE_ID = "tags.tribe_id";
        public static final String TAG = "tags.tag";
        public static final String ID = "tags.id";
    }
}
