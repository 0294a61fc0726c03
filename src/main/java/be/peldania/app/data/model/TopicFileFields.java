/*
 * Keys of a topic file record and of its tags list; the plain keys match TopicFields.TOPIC_FILES
 * without the prefix.
 */
package be.peldania.app.data.model;

public final class TopicFileFields {
    public static final String CONTENT = "content";
    public static final String CREATED_AT = "created_at";
    public static final String FILE = "file";
    public static final String ID = "id";
    public static final String TOPIC_ID = "topic_id";
    public static final String TYPE = "type";
    public static final String TRIBE_ID = "tribe_id";
    public static final String UPDATED_AT = "updated_at";
    public static final String NAME = "name";

    /**
     * Tag paths that start at the file. From a topic, tags.id here would lie under
     * topic_files.tags, a path with no constant for its children.
     */
    public static final class TAGS {
        public static final String $ = "tags";

        public static final String ID = "tags.id";
        public static final String TRIBE_ID = "tags.tribe_id";
        public static final String TAG = "tags.tag";
    }
}
