/*
 * Declares accessors for a question: its id, tribe id, text, a list of linked answers, and three
 * nullable timestamps. The timestamps are boxed Long values, so any of them can be missing.
 */
package io.realm;

import be.peldania.app.data.model.Answer;

public interface be_peldania_app_data_model_QuestionRealmProxyInterface {
    public long realmGet$id();
    public long realmGet$tribe_id();
    public String realmGet$question();
    /**
     * A RealmList of Answer objects, the same Answer type that profiles link to.
     */
    public RealmList<Answer> realmGet$answers();
    /**
     * Unlike some other models, created_at is boxed here and may be null.
     */
    public Long realmGet$created_at();
    public Long realmGet$updated_at();
    public Long realmGet$deleted_at();
    public void realmSet$id(long value);
    public void realmSet$tribe_id(long value);
    public void realmSet$question(String value);
    public void realmSet$answers(RealmList<Answer> value);
    public void realmSet$created_at(Long value);
    public void realmSet$updated_at(Long value);
    public void realmSet$deleted_at(Long value);
}
