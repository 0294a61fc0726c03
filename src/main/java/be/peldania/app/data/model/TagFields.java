/*
 * Keys of a tag record. The TAGS nested classes in the profile, topic, topic file, topic group and
 * feed item key sets repeat them with a tags. prefix.
 */
package be.peldania.app.data.model;

public final class TagFields {
    public static final String ID = "id";
    public static final String TRIBE_ID = "tribe_id";
    public static final String TAG = "tag";
}
