package io.realm;

import be.peldania.app.data.model.Tag;

/**
 * Declares accessors for a topic group: label, type, order, image, icon, a tag list and three
 * timestamps. Unlike the other models here it has no id accessor, so nothing in this interface
 * identifies a group by number.
 */
public interface be_peldania_app_data_model_TopicGroupRealmProxyInterface {
    public String realmGet$label();
    public String realmGet$type();
    /**
     * Primitive long, so every group has an order value, with zero when unset.
     */
    public long realmGet$order();
    public String realmGet$image();
    public String realmGet$icon();
    /**
     * A RealmList of linked Tag objects.
     */
    public RealmList<Tag> realmGet$tags();
    /**
     * created_at and updated_at are primitive and always present, while deleted_at below is boxed
     * and may be null.
     */
    public long realmGet$created_at();
    public long realmGet$updated_at();
    public Long realmGet$deleted_at();
    public void realmSet$label(String value);
    public void realmSet$type(String value);
    public void realmSet$order(long value);
    public void realmSet$image(String value);
    public void realmSet$icon(String value);
    public void realmSet$tags(RealmList<Tag> value);
    public void realmSet$created_at(long value);
    public void realmSet$updated_at(long value);
    public void realmSet$deleted_at(Long value);
}
