/*
 * Declares realmGet$ and realmSet$ accessors for a poll: its id, timestamps, enabled and
 * show-results flags, and its list of answers. Primitive members always hold a value, while the
 * boxed ones can be null.
 */
package io.realm;

import be.peldania.app.data.model.PollAnswer;

public interface be_peldania_app_data_model_PollRealmProxyInterface {
    public long realmGet$id();
    public long realmGet$created_at();
    public long realmGet$updated_at();
    /**
     * Boxed Long, so null can mean the poll has no deletion or finish time, while created_at and
     * updated_at are primitive and never null.
     */
    public Long realmGet$deleted_at();
    public Long realmGet$finished_at();
    public boolean realmGet$enabled();
    public Boolean realmGet$show_results();
    /**
     * A RealmList of PollAnswer objects, so a poll links to many answer records rather than
     * holding copies of their fields.
     */
    public RealmList<PollAnswer> realmGet$poll_answers();
    public void realmSet$id(long value);
    public void realmSet$created_at(long value);
    public void realmSet$updated_at(long value);
    public void realmSet$deleted_at(Long value);
    public void realmSet$finished_at(Long value);
    public void realmSet$enabled(boolean value);
    public void realmSet$show_results(Boolean value);
    public void realmSet$poll_answers(RealmList<PollAnswer> value);
}
