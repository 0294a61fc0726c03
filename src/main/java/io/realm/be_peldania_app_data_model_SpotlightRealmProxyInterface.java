package io.realm;

import be.peldania.app.data.model.Profile;

/**
 * Declares accessors for a spotlight: its message, the profile it features, like state and count,
 * the profiles that liked it, tribe id and nullable timestamps. Profile appears both as a single
 * link and as a list of likers.
 */
public interface be_peldania_app_data_model_SpotlightRealmProxyInterface {
    public long realmGet$id();
    public String realmGet$message();
    /**
     * A single linked Profile; Profile in turn can point back to a Spotlight through
     * last_spotlight.
     */
    public Profile realmGet$profile();
    public boolean realmGet$liked();
    /**
     * Stored as its own int; nothing declared here ties it to the size of likers, so the two can
     * differ unless callers keep them in step.
     */
    public int realmGet$likes_count();
    /**
     * A RealmList of Profile objects that liked the spotlight.
     */
    public RealmList<Profile> realmGet$likers();
    public long realmGet$tribe_id();
    public Long realmGet$created_at();
    public Long realmGet$updated_at();
    public Long realmGet$deleted_at();
    public void realmSet$id(long value);
    public void realmSet$message(String value);
    public void realmSet$profile(Profile value);
    public void realmSet$liked(boolean value);
    public void realmSet$likes_count(int value);
    public void realmSet$likers(RealmList<Profile> value);
    public void realmSet$tribe_id(long value);
    public void realmSet$created_at(Long value);
    public void realmSet$updated_at(Long value);
    public void realmSet$deleted_at(Long value);
}
