package io.realm;

/**
 * Declares accessors for a state record: id, state name, image and icon strings, tribe id and an
 * optional deletion time.
 */
public interface be_peldania_app_data_model_StateRealmProxyInterface {
    public long realmGet$id();
    public String realmGet$state();
    public String realmGet$image();
    public String realmGet$icon();
    public long realmGet$tribe_id();
    /**
     * Boxed Long, so null can stand for a state that has not been deleted.
     */
    public Long realmGet$deleted_at();
    public void realmSet$id(long value);
    public void realmSet$state(String value);
    public void realmSet$image(String value);
    public void realmSet$icon(String value);
    public void realmSet$tribe_id(long value);
    public void realmSet$deleted_at(Long value);
}
