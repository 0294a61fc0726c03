/*
 * Declares getter and setter pairs for a profile answer's id, tribe id and answer text.
 */
package io.realm;

public interface be_peldania_app_data_model_ProfileAnswerRealmProxyInterface {
    public long realmGet$id();
    public long realmGet$tribe_id();
    public String realmGet$answer();
    public void realmSet$id(long value);
    public void realmSet$tribe_id(long value);
    public void realmSet$answer(String value);
}
