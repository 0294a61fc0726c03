package io.realm;

import be.peldania.app.data.model.Tag;

/**
 * Declares accessors for a topic file: ids of its tribe and topic, name, type, a tag list, file
 * and content strings, and nullable timestamps. It refers to its topic by the numeric topic_id
 * rather than by a linked Topic object.
 */
public interface be_peldania_app_data_model_TopicFileRealmProxyInterface {
    public long realmGet$id();
    public long realmGet$tribe_id();
    /**
     * A plain numeric id, so it links to a topic only by value.
     */
    public long realmGet$topic_id();
    public String realmGet$name();
    public String realmGet$type();
    /**
     * A RealmList of Tag objects, the same Tag type used by profiles, topics and topic groups.
     */
    public RealmList<Tag> realmGet$tags();
    public String realmGet$file();
    public String realmGet$content();
    /**
     * Both timestamps are boxed Long and can be null; unlike most models here, deleted_at has no
     * accessor.
     */
    public Long realmGet$created_at();
    public Long realmGet$updated_at();
    public void realmSet$id(long value);
    public void realmSet$tribe_id(long value);
    public void realmSet$topic_id(long value);
    public void realmSet$name(String value);
    public void realmSet$type(String value);
    public void realmSet$tags(RealmList<Tag> value);
    public void realmSet$file(String value);
    public void realmSet$content(String value);
    public void realmSet$created_at(Long value);
    public void realmSet$updated_at(Long value);
}
