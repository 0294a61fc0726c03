/*
 * Holds string constants for the keys of a feed item record. Top-level names such as id and title
 * are plain strings. Each nested object or list (form, attachment, comments, images, likes,
 * labels, poll, tags) gets a nested class: its $ constant is that key, and its other constants are
 * child keys written as a dotted path from the item, such as form.url. No method is declared, and
 * all values are compile-time constants, so referencing classes get the literal text inlined when
 * they are compiled. Several nested sets repeat keys that appear without a prefix in sibling
 * Fields classes, for example FORM against FormFields.
 */
package be.peldania.app.data.model;

/**
 * Has no instance state; every member is a static final String or a nested class of them.
 */
public final class FeedItemFields {
    /**
     * Keys match by exact, case-sensitive text. Renaming a Java constant leaves the key unchanged,
     * while any edit to a string value changes the key itself.
     */
    public static final String ID = "id";
    public static final String LIKES_COUNT = "likes_count";
    public static final String COMMENTS_COUNT = "comments_count";
    public static final String SEEN = "seen";
    public static final String DESCRIPTION = "description";
    public static final String TITLE = "title";
    public static final String IMAGE = "image";
    public static final String PUBLISHED_AT = "published_at";
    public static final String TRIBE_ID = "tribe_id";
    public static final String DISABLE_COMMENTS = "disable_comments";
    public static final String CREATED_AT = "created_at";
    public static final String UPDATED_AT = "updated_at";
    public static final String DELETED_AT = "deleted_at";
    public static final String VIDEO = "video";

    /**
     * Each value equals the matching FormFields value with form. in front, e.g. FormFields.URL
     * "url" becomes "form.url". When a form key changes, both classes have to be changed to stay
     * in step.
     */
    public static final class FORM {
        /**
         * $ is the bare parent key and also the text before the dot in every other constant of
         * this class. The same pattern holds in each nested class here.
         */
        public static final String $ = "form";

        public static final String ENABLED = "form.enabled";
        public static final String BUTTON_TEXT = "form.button_text";
        public static final String URL = "form.url";
        public static final String FINISHED_AT = "form.finished_at";
        public static final String ANSWERED = "form.answered";
        /**
         * Inside FORM the simple name ID means this form.id and hides the outer ID, which must be
         * written FeedItemFields.ID from here.
         */
        public static final String ID = "form.id";
    }

    /**
     * Keys of the attachment object, one level deep. No nested class goes below these paths, so
     * fields inside attachment.file have no constant.
     */
    public static final class ATTACHMENT {
        public static final String $ = "attachment";

        public static final String FILE = "attachment.file";
        public static final String ID = "attachment.id";
        public static final String TYPE = "attachment.type";
        public static final String NAME = "attachment.name";
        public static final String MIME = "attachment.mime";
        public static final String MD5 = "attachment.md5";
        public static final String HEIGHT = "attachment.height";
        public static final String WIDTH = "attachment.width";
        public static final String CREATED_AT = "attachment.created_at";
        public static final String UPDATED_AT = "attachment.updated_at";
    }

    /**
     * PROFILE is the single path comments.profile, with no constants for the fields inside that
     * profile.
     */
    public static final class COMMENTS {
        public static final String $ = "comments";

        public static final String PROFILE = "comments.profile";
        public static final String COMMENT = "comments.comment";
        public static final String TRIBE_ID = "comments.tribe_id";
        public static final String PROFILE_ID = "comments.profile_id";
        public static final String ID = "comments.id";
        public static final String CREATED_AT = "comments.created_at";
        public static final String UPDATED_AT = "comments.updated_at";
    }

    /**
     * IMAGES has only its $ key: the item's images value is named, but none of its inner fields
     * are.
     */
    public static final class IMAGES {
        public static final String $ = "images";

    }

    /**
     * Keys of each profile in the likes list. Apart from the prefix, they are the same 23 keys as
     * SpotlightFields.PROFILE, SpotlightFields.LIKERS and TribeFields.PROFILE. They cover
     * ProfileFields' plain keys plus extra, answers, last_spotlight, state and tags, which
     * ProfileFields models as nested classes.
     */
    public static final class LIKES {
        public static final String $ = "likes";

        public static final String UPDATED_AT = "likes.updated_at";
        public static final String PHONE = "likes.phone";
        public static final String ORDER = "likes.order";
        public static final String DAYS_BEFORE_ACCESS = "likes.days_before_access";
        public static final String LAST_NAME = "likes.last_name";
        public static final String BIO = "likes.bio";
        public static final String EXTRA = "likes.extra";
        public static final String FUNCTION = "likes.function";
        public static final String HAS_CUSTOM_IMAGE = "likes.has_custom_image";
        public static final String TOTEM_NAME = "likes.totem_name";
        public static final String ID = "likes.id";
        public static final String PROGRESS = "likes.progress";
        public static final String DELETED_AT = "likes.deleted_at";
        /**
         * ANSWERS, LAST_SPOTLIGHT, STATE and TAGS stop at the object key. A path such as
         * likes.answers.id has no constant here, unlike ProfileFields.ANSWERS, which lists its
         * children.
         */
        public static final String ANSWERS = "likes.answers";
        public static final String FIRST_NAME = "likes.first_name";
        public static final String LAST_SPOTLIGHT = "likes.last_spotlight";
        public static final String IMAGE = "likes.image";
        public static final String STATE = "likes.state";
        public static final String TRIBE_ID = "likes.tribe_id";
        public static final String EMAIL = "likes.email";
        public static final String TAGS = "likes.tags";
        public static final String WORKPLACE = "likes.workplace";
        public static final String CREATED_AT = "likes.created_at";
    }

    /**
     * Equal to the LabelFields keys with labels. in front. TribeFields.LABELS repeats exactly
     * these three strings.
     */
    public static final class LABELS {
        public static final String $ = "labels";

        public static final String ID = "labels.id";
        public static final String LABEL = "labels.label";
        public static final String TRIBE_ID = "labels.tribe_id";
    }

    /**
     * PollFields keys with poll. in front. POLL_ANSWERS stops at poll.poll_answers, so answer
     * fields need PollFields.POLL_ANSWERS, whose paths start from the poll rather than from the
     * item.
     */
    public static final class POLL {
        public static final String $ = "poll";

        public static final String ID = "poll.id";
        public static final String ENABLED = "poll.enabled";
        public static final String SHOW_RESULTS = "poll.show_results";
        public static final String FINISHED_AT = "poll.finished_at";
        public static final String POLL_ANSWERS = "poll.poll_answers";
        public static final String CREATED_AT = "poll.created_at";
        public static final String UPDATED_AT = "poll.updated_at";
        public static final String DELETED_AT = "poll.deleted_at";
    }

    /**
     * The same three strings, tags.id, tags.tribe_id and tags.tag, are declared again in the TAGS
     * classes of ProfileFields, TopicFields, TopicFileFields and TopicGroupFields. Each copy is
     * separate, so editing one does not reach the others.
     */
    public static final class TAGS {
        public static final String $ = "tags";

        public static final String ID = "tags.id";
        public static final String TRIBE_ID = "tags.tribe_id";
        public static final String TAG = "tags.tag";
    }
}
