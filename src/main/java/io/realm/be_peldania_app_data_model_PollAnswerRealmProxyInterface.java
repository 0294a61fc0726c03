/*
 * Declares paired accessors for a poll answer's id, title, answered flag and profile count, read
 * through realmGet$ and written through realmSet$.
 */
package io.realm;

public interface be_peldania_app_data_model_PollAnswerRealmProxyInterface {
    public long realmGet$id();
    public String realmGet$title();
    public boolean realmGet$answered();
    /**
     * Boxed Integer, so the count can be null, unlike the primitive id and answered flag.
     */
    public Integer realmGet$profiles_count();
    public void realmSet$id(long value);
    public void realmSet$title(String value);
    public void realmSet$answered(boolean value);
    public void realmSet$profiles_count(Integer value);
}
