/*
 * Keys of a topic record, its topic_files list and its tags list, all as plain strings or
 * one-level dotted paths.
 */
package be.peldania.app.data.model;

public final class TopicFields {
    public static final String ICON = "icon";
    public static final String ID = "id";
    public static final String IMAGE = "image";
    public static final String TYPE = "type";
    public static final String TITLE = "title";
    public static final String TRIBE_ID = "tribe_id";
    public static final String CREATED_AT = "created_at";
    public static final String UPDATED_AT = "updated_at";
    public static final String DELETED_AT = "deleted_at";

    /**
     * Equal to the TopicFileFields keys with topic_files. in front. TAGS stops at
     * topic_files.tags, so a tag inside a file needs TopicFileFields.TAGS, whose paths start at
     * the file.
     */
    public static final class TOPIC_FILES {
        public static final String $ = "topic_files";

        public static final String CONTENT = "topic_files.content";
        public static final String FILE = "topic_files.file";
        public static final String TAGS = "topic_files.tags";
        public static final String UPDATED_AT = "topic_files.updated_at";
        public static final String NAME = "topic_files.name";
        public static final String ID = "topic_files.id";
        /**
         * topic_files.topic_id is a key of each file entry and is separate from the topic's own ID
         * key.
         */
        public static final String TOPIC_ID = "topic_files.topic_id";
        public static final String TYPE = "topic_files.type";
        public static final String TRIBE_ID = "topic_files.tribe_id";
        public static final String CREATED_AT = "topic_files.created_at";
    }

    /**
     * Not the same as TOPIC_FILES.TAGS: this class names tags.id and its siblings, while the other
     * is the single path topic_files.tags.
     */
    public static final class TAGS {
        public static final String $ = "tags";

        public static final String ID = "tags.id";
        public static final String TRIBE_ID = "tags.tribe_id";
        public static final String TAG = "tags.tag";
    }
}
