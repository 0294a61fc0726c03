package io.realm;

import be.peldania.app.data.model.Answer;
import be.peldania.app.data.model.Spotlight;
import be.peldania.app.data.model.State;
import be.peldania.app.data.model.Tag;

/**
 * Declares realmGet$ and realmSet$ accessors for a profile: identity and contact strings, tribe
 * id, progress, timestamps, and links to other model objects. State and Spotlight are single
 * links, while tags and answers are RealmLists of objects. extra is a RealmList of plain strings
 * rather than objects. Each getter has a setter of the same type, so a caller reads and writes a
 * field through the same pair.
 */
public interface be_peldania_app_data_model_ProfileRealmProxyInterface {
    public long realmGet$id();
    public String realmGet$first_name();
    public String realmGet$last_name();
    /**
     * Primitive int, so a count of days is always present and defaults to zero rather than null.
     */
    public int realmGet$days_before_access();
    public String realmGet$function();
    public String realmGet$workplace();
    public String realmGet$image();
    public String realmGet$phone();
    public String realmGet$email();
    public long realmGet$tribe_id();
    public String realmGet$bio();
    public String realmGet$totem_name();
    /**
     * Held as a float, unlike the whole-number fields around it.
     */
    public float realmGet$progress();
    public boolean realmGet$has_custom_image();
    public long realmGet$created_at();
    /**
     * Boxed Long, so updated and deleted times can be null, whereas created_at is a primitive long
     * that always holds a value.
     */
    public Long realmGet$updated_at();
    public Long realmGet$deleted_at();
    /**
     * A single linked State object, not a list; setting null leaves the profile without a state.
     */
    public State realmGet$state();
    public RealmList<Tag> realmGet$tags();
    /**
     * A list of plain String values rather than linked model objects.
     */
    public RealmList<String> realmGet$extra();
    public RealmList<Answer> realmGet$answers();
    /**
     * One linked Spotlight, separate from any list, so a profile points to at most one last
     * spotlight.
     */
    public Spotlight realmGet$last_spotlight();
    /**
     * Boxed Long, so order can be null when no position is set.
     */
    public Long realmGet$order();
    public void realmSet$id(long value);
    public void realmSet$first_name(String value);
    public void realmSet$last_name(String value);
    public void realmSet$days_before_access(int value);
    public void realmSet$function(String value);
    public void realmSet$workplace(String value);
    public void realmSet$image(String value);
    public void realmSet$phone(String value);
    public void realmSet$email(String value);
    public void realmSet$tribe_id(long value);
    public void realmSet$bio(String value);
    public void realmSet$totem_name(String value);
    public void realmSet$progress(float value);
    public void realmSet$has_custom_image(boolean value);
    public void realmSet$created_at(long value);
    public void realmSet$updated_at(Long value);
    public void realmSet$deleted_at(Long value);
    public void realmSet$state(State value);
    public void realmSet$tags(RealmList<Tag> value);
    public void realmSet$extra(RealmList<String> value);
    public void realmSet$answers(RealmList<Answer> value);
    public void realmSet$last_spotlight(Spotlight value);
    public void realmSet$order(Long value);
}
