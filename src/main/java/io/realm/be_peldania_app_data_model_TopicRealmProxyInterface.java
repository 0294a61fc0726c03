/*
 * Declares accessors for a topic: id, tribe id, title, image, type, icon, linked files and tags,
 * and three nullable timestamps. A topic holds its files as a list of TopicFile objects, while
 * each TopicFile refers back only through its numeric topic_id.
 */
package io.realm;

import be.peldania.app.data.model.Tag;
import be.peldania.app.data.model.TopicFile;

public interface be_peldania_app_data_model_TopicRealmProxyInterface {
    public long realmGet$id();
    public long realmGet$tribe_id();
    public String realmGet$title();
    public String realmGet$image();
    public String realmGet$type();
    public String realmGet$icon();
    /**
     * A RealmList of TopicFile objects; setting it replaces the whole list of linked files.
     */
    public RealmList<TopicFile> realmGet$topic_files();
    /**
     * A RealmList of Tag objects, kept apart from the tags on each TopicFile.
     */
    public RealmList<Tag> realmGet$tags();
    /**
     * All three timestamps are boxed Long, so any of them can be null.
     */
    public Long realmGet$created_at();
    public Long realmGet$updated_at();
    public Long realmGet$deleted_at();
    public void realmSet$id(long value);
    public void realmSet$tribe_id(long value);
    public void realmSet$title(String value);
    public void realmSet$image(String value);
    public void realmSet$type(String value);
    public void realmSet$icon(String value);
    public void realmSet$topic_files(RealmList<TopicFile> value);
    public void realmSet$tags(RealmList<Tag> value);
    public void realmSet$created_at(Long value);
    public void realmSet$updated_at(Long value);
    public void realmSet$deleted_at(Long value);
}
