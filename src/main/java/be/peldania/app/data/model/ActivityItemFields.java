/*
 * Holds the string keys for an activity item's fields: plain constants name its own top-level
 * keys, and the nested EVENT and FEED_ITEM classes name keys reached through its event or
 * feed_item link, each written as a dotted path whose first part is the link name. Each nested
 * class also has a $ constant holding the bare link name. All values are compile-time constants,
 * so Java copies them into every class that reads them, and changing one needs those classes
 * rebuilt.
 */
package be.peldania.app.data.model;

public final class ActivityItemFields {
    public static final String CREATED_AT = "created_at";
    public static final String ID = "id";
    public static final String IMAGE = "image";
    public static final String MODEL_TYPE = "model_type";
    public static final String PROFILE_ID = "profile_id";
    public static final String SCOPE = "scope";
    public static final String TITLE = "title";
    public static final String TRIBE_ID = "tribe_id";
    public static final String TYPE = "type";
    public static final String UPDATED_AT = "updated_at";

    /**
     * Paths through the event link: EventFields' plain keys with event. in front, plus six keys
     * that EventFields keeps as nested classes instead, namely attachment, comments, form, labels,
     * participants and tags. For example EventFields.START_DATE is start_date, while START_DATE
     * here is event.start_date.
     */
    public static final class EVENT {
        public static final String ATTACHMENT = "event.attachment";
        public static final String CAN_PARTICIPATE_UNTIL = "event.can_participate_until";
        public static final String COMMENTS = "event.comments";
        public static final String DELETED_AT = "event.deleted_at";
        public static final String DESCRIPTION = "event.description";
        public static final String DISABLE_COMMENTS = "event.disable_comments";
        public static final String END_DATE = "event.end_date";
        public static final String FORM = "event.form";
        public static final String FULL_DAY = "event.full_day";
        public static final String ID = "event.id";
        public static final String IMAGE = "event.image";
        public static final String LABELS = "event.labels";
        public static final String LOCATION = "event.location";
        public static final String MAX_PARTICIPANTS = "event.max_participants";
        public static final String PARTICIPANTS = "event.participants";
        public static final String PARTICIPANTS_COUNT = "event.participants_count";
        public static final String PARTICIPATION = "event.participation";
        public static final String PARTICIPATION_STATUS = "event.participation_status";
        /**
         * $ is the link name alone, with no trailing dot; every other constant in this class is
         * this value, a dot, then a field key.
         */
        public static final String $ = "event";
        public static final String START_DATE = "event.start_date";
        public static final String TAGS = "event.tags";
        public static final String TITLE = "event.title";
        public static final String TRIBE_ID = "event.tribe_id";
        public static final String TYPE = "event.type";
        public static final String VIDEO = "event.video";
    }

    /**
     * Paths through the feed_item link, built the same way as EVENT; IMAGE and IMAGES are distinct
     * keys, image and images, as are LIKES and LIKES_COUNT, and COMMENTS and COMMENTS_COUNT.
     */
    public static final class FEED_ITEM {
        public static final String ATTACHMENT = "feed_item.attachment";
        public static final String COMMENTS = "feed_item.comments";
        public static final String COMMENTS_COUNT = "feed_item.comments_count";
        public static final String CREATED_AT = "feed_item.created_at";
        public static final String DELETED_AT = "feed_item.deleted_at";
        public static final String DESCRIPTION = "feed_item.description";
        public static final String DISABLE_COMMENTS = "feed_item.disable_comments";
        public static final String FORM = "feed_item.form";
        public static final String ID = "feed_item.id";
        public static final String IMAGE = "feed_item.image";
        public static final String IMAGES = "feed_item.images";
        public static final String LABELS = "feed_item.labels";
        public static final String LIKES = "feed_item.likes";
        public static final String LIKES_COUNT = "feed_item.likes_count";
        public static final String POLL = "feed_item.poll";
        public static final String PUBLISHED_AT = "feed_item.published_at";
        /**
         * Bare link name feed_item, the prefix of every other value in this class.
         */
        public static final String $ = "feed_item";
        public static final String SEEN = "feed_item.seen";
        public static final String TAGS = "feed_item.tags";
        public static final String TITLE = "feed_item.title";
        public static final String TRIBE_ID = "feed_item.tribe_id";
        public static final String UPDATED_AT = "feed_item.updated_at";
        public static final String VIDEO = "feed_item.video";
    }
}
