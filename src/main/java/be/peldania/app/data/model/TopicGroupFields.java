/*
 * Keys of a topic group and of its tags list. TribeFields.TOPIC_GROUPS repeats the eight plain
 * keys under topic_groups. and adds topic_groups.tags.
 */
package be.peldania.app.data.model;

public final class TopicGroupFields {
    public static final String ICON = "icon";
    public static final String IMAGE = "image";
    public static final String TYPE = "type";
    public static final String LABEL = "label";
    public static final String ORDER = "order";
    public static final String CREATED_AT = "created_at";
    public static final String UPDATED_AT = "updated_at";
    public static final String DELETED_AT = "deleted_at";

    /**
     * The TagFields keys with tags. in front, written out again rather than built from TagFields.
     */
    public static final class TAGS {
        public static final String $ = "tags";

        public static final String ID = "tags.id";
        public static final String TRIBE_ID = "tags.tribe_id";
        public static final String TAG = "tags.tag";
    }
}
