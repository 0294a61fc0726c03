package io.realm;

/**
 * Declares getter and setter pairs for a tag's id, tribe id and tag text.
 */
public interface be_peldania_app_data_model_TagRealmProxyInterface {
    public long realmGet$id();
    public long realmGet$tribe_id();
    public String realmGet$tag();
    public void realmSet$id(long value);
    public void realmSet$tribe_id(long value);
    public void realmSet$tag(String value);
}
