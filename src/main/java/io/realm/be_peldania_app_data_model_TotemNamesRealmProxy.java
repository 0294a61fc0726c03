package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import be.peldania.app.data.model.TotemNameItem;
import be.peldania.app.data.model.TotemNames;

import io.realm.exceptions.RealmException;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsList;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Proxy that backs a managed TotemNames row: the getters and setters read and write the row
 * through proxyState instead of the Java fields, and the static helpers convert between managed
 * and unmanaged objects.
 */
public class be_peldania_app_data_model_TotemNamesRealmProxy extends be.peldania.app.data.model.TotemNames
    implements RealmObjectProxy, be_peldania_app_data_model_TotemNamesRealmProxyInterface {

    /**
     * Maps each persisted field to its column index in the open Realm file; the indices come from
     * the live schema, so they are looked up at runtime rather than fixed as constants.
     */
    static final class TotemNamesColumnInfo extends ColumnInfo {
        long tribe_idIndex;
        long adjectivesIndex;
        long animalsIndex;
        long maxColumnIndexValue;

        TotemNamesColumnInfo(OsSchemaInfo schemaInfo) {
            // The 3 matches the three fields registered below; it must change if a column is added
            // or removed.
            super(3);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("TotemNames");
            this.tribe_idIndex = addColumnDetails("tribe_id", "tribe_id", objectSchemaInfo);
            this.adjectivesIndex = addColumnDetails("adjectives", "adjectives", objectSchemaInfo);
            this.animalsIndex = addColumnDetails("animals", "animals", objectSchemaInfo);
            // Kept so OsObjectBuilder can size its column buffer for the whole table.
            this.maxColumnIndexValue = objectSchemaInfo.getMaxColumnIndex();
        }

        /**
         * Builds a snapshot of another column info; the mutable flag is passed on to the base
         * class.
         */
        TotemNamesColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new TotemNamesColumnInfo(this, mutable);
        }

        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final TotemNamesColumnInfo src = (TotemNamesColumnInfo) rawSrc;
            final TotemNamesColumnInfo dst = (TotemNamesColumnInfo) rawDst;
            dst.tribe_idIndex = src.tribe_idIndex;
            dst.adjectivesIndex = src.adjectivesIndex;
            dst.animalsIndex = src.animalsIndex;
            dst.maxColumnIndexValue = src.maxColumnIndexValue;
        }
    }

    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    private TotemNamesColumnInfo columnInfo;
    private ProxyState<TotemNames> proxyState;
    private RealmList<TotemNameItem> adjectivesRealmList;
    private RealmList<TotemNameItem> animalsRealmList;

    /**
     * proxyState must already be set by realm$injectObjectContext when this body runs, otherwise
     * the call throws NullPointerException. Every factory here fills the thread-local object
     * context before calling new and clears it afterwards.
     */
    be_peldania_app_data_model_TotemNamesRealmProxy() {
        proxyState.setConstructionFinished();
    }

    /**
     * Runs at most once per proxy; a second call returns early, so the row binding cannot be
     * replaced later.
     */
    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }
        // The context holds whatever the caller set on this thread just before new, so set and
        // construct must happen on the same thread with nothing in between.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (TotemNamesColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<TotemNames>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @SuppressWarnings("cast")
    public long realmGet$tribe_id() {
        proxyState.getRealm$realm().checkIfValid();
        return (long) proxyState.getRow$realm().getLong(columnInfo.tribe_idIndex);
    }

    /**
     * tribe_id is the primary key. During construction the write is ignored, and afterwards any
     * write throws, so the key of a stored row can never change.
     */
    public void realmSet$tribe_id(long value) {
        if (proxyState.isUnderConstruction()) {
            // default value of the field is used
            return;
        }
        // The validity check comes first, so a closed or deleted object reports that instead of
        // the primary-key error.
        proxyState.getRealm$realm().checkIfValid();

        throw new RealmException("Primary key field 'tribe_id' cannot be changed after object was created.");

    }

    @SuppressWarnings("cast")
    public RealmList<TotemNameItem> realmGet$adjectives() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (adjectivesRealmList != null) {
            return adjectivesRealmList;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.adjectivesIndex);
            adjectivesRealmList = new RealmList<TotemNameItem>(TotemNameItem.class, osList, proxyState.getRealm$realm());
            return adjectivesRealmList;
        }
    }

    /**
     * A null value empties the stored list. During construction an unmanaged list is copied into
     * the Realm item by item first, because only managed rows can be linked.
     */
    public void realmSet$adjectives(RealmList<TotemNameItem> value) {
        if (proxyState.isUnderConstruction()) {
            // When default values are ignored, as in newProxyInstance, the field initializer's
            // list is dropped so no unexpected rows are created.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // Fields the JSON import will fill itself are skipped here, so they are not written
            // twice.
            if (proxyState.getExcludeFields$realm().contains("adjectives")) {
                return;
            }
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<TotemNameItem> original = value;
                value = new RealmList<TotemNameItem>();
                for (TotemNameItem item : original) {
                    // Null entries and already-managed items are kept as they are; only unmanaged
                    // items are copied.
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.adjectivesIndex);
        int objects = (value == null) ? 0 : value.size();
        // With equal sizes each slot is overwritten in place. For example, 3 stored links and 3
        // new items give three setRow calls and no removal; 3 stored links and 2 new items clear
        // the list and add 2.
        if (objects == osList.size()) {
            // Update Array with new values
            for (int i = 0; i < objects; i++) {
                RealmModel linkedObject = value.get(i);
                // Throws if the item is unmanaged or belongs to another Realm, since only a row
                // index from this Realm can be linked.
                proxyState.checkValidObject(linkedObject);
                osList.setRow(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        } else {
            osList.removeAll();
            // The list was cleared just above, so a null value leaves it empty.
            if (value == null) {
                return;
            }
            for (int i = 0; i < objects; i++) {
                RealmModel linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    @SuppressWarnings("cast")
    public RealmList<TotemNameItem> realmGet$animals() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (animalsRealmList != null) {
            return animalsRealmList;
        } else {
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.animalsIndex);
            animalsRealmList = new RealmList<TotemNameItem>(TotemNameItem.class, osList, proxyState.getRealm$realm());
            return animalsRealmList;
        }
    }

    /**
     * Same rules as realmSet$adjectives, applied to the animals column.
     */
    public void realmSet$animals(RealmList<TotemNameItem> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("animals")) {
                return;
            }
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<TotemNameItem> original = value;
                value = new RealmList<TotemNameItem>();
                for (TotemNameItem item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.animalsIndex);
        int objects = (value == null) ? 0 : value.size();
        if (objects == osList.size()) {
            // Update Array with new values
            for (int i = 0; i < objects; i++) {
                RealmModel linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.setRow(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        } else {
            osList.removeAll();
            if (value == null) {
                return;
            }
            for (int i = 0; i < objects; i++) {
                RealmModel linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        // The 3 is the number of persisted properties and the 0 the number of computed ones.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("TotemNames", 3, 0);
        // The flags mark tribe_id as primary key, indexed and required, so it can never hold null.
        builder.addPersistedProperty("tribe_id", RealmFieldType.INTEGER, true, true, true);
        builder.addPersistedLinkProperty("adjectives", RealmFieldType.LIST, "TotemNameItem");
        builder.addPersistedLinkProperty("animals", RealmFieldType.LIST, "TotemNameItem");
        return builder.build();
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    public static TotemNamesColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new TotemNamesColumnInfo(schemaInfo);
    }

    /**
     * With update set, an existing row with the same tribe_id is reused; otherwise a new row is
     * created. A JSON object without tribe_id is rejected.
     */
    public static TotemNames createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // List fields present in the JSON are excluded from defaults at creation, because they are
        // filled from the JSON below.
        final List<String> excludeFields = new ArrayList<String>(2);
        if (json.has("adjectives")) {
            excludeFields.add("adjectives");
        }
        if (json.has("animals")) {
            excludeFields.add("animals");
        }
        TotemNames obj = null;
        if (update) {
            Table table = realm.getTable(TotemNames.class);
            TotemNamesColumnInfo columnInfo = (TotemNamesColumnInfo) realm.getSchema().getColumnInfo(TotemNames.class);
            long pkColumnIndex = columnInfo.tribe_idIndex;
            long rowIndex = Table.NO_MATCH;
            // A null tribe_id never matches an existing row, so it goes on to the create path
            // below.
            if (!json.isNull("tribe_id")) {
                rowIndex = table.findFirstLong(pkColumnIndex, json.getLong("tribe_id"));
            }
            if (rowIndex != Table.NO_MATCH) {
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                // The finally clears the thread-local context even if construction throws, so a
                // stale row is not bound to the next proxy made on this thread.
                try {
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.getSchema().getColumnInfo(TotemNames.class), false, Collections.<String> emptyList());
                    obj = new io.realm.be_peldania_app_data_model_TotemNamesRealmProxy();
                } finally {
                    objectContext.clear();
                }
            }
        }
        if (obj == null) {
            if (!json.has("tribe_id")) {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'tribe_id'.");
            }
            if (json.isNull("tribe_id")) {
                // A null key is passed on as null; the required primary key column then has to
                // reject it.
                obj = realm.createObjectInternal(TotemNames.class, null, true, excludeFields);
            } else {
                obj = realm.createObjectInternal(TotemNames.class, json.getLong("tribe_id"), true, excludeFields);
            }
        }

        final be_peldania_app_data_model_TotemNamesRealmProxyInterface objProxy = (be_peldania_app_data_model_TotemNamesRealmProxyInterface) obj;
        if (json.has("adjectives")) {
            if (json.isNull("adjectives")) {
                objProxy.realmSet$adjectives(null);
            } else {
                // An array replaces the stored list; it is not merged into it. An explicit JSON
                // null empties the list, and a missing key leaves it untouched.
                objProxy.realmGet$adjectives().clear();
                JSONArray array = json.getJSONArray("adjectives");
                for (int i = 0; i < array.length(); i++) {
                    // Each item goes through the same update flag, so with update set items that
                    // share a primary key are updated rather than duplicated.
                    TotemNameItem item = be_peldania_app_data_model_TotemNameItemRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    objProxy.realmGet$adjectives().add(item);
                }
            }
        }
        if (json.has("animals")) {
            if (json.isNull("animals")) {
                objProxy.realmSet$animals(null);
            } else {
                objProxy.realmGet$animals().clear();
                JSONArray array = json.getJSONArray("animals");
                for (int i = 0; i < array.length(); i++) {
                    TotemNameItem item = be_peldania_app_data_model_TotemNameItemRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    objProxy.realmGet$animals().add(item);
                }
            }
        }
        return obj;
    }

    @SuppressWarnings("cast")
    public static TotemNames createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        boolean jsonHasPrimaryKey = false;
        TotemNames obj = new TotemNames();
        final be_peldania_app_data_model_TotemNamesRealmProxyInterface objProxy = (be_peldania_app_data_model_TotemNamesRealmProxyInterface) obj;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("tribe_id")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The null is consumed before the throw so the reader's position stays
                    // consistent for the caller.
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'tribe_id' to null.");
                } else {
                    objProxy.realmSet$tribe_id((long) reader.nextLong());
                }
                jsonHasPrimaryKey = true;
            } else if (name.equals("adjectives")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$adjectives(null);
                } else {
                    objProxy.realmSet$adjectives(new RealmList<TotemNameItem>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        TotemNameItem item = be_peldania_app_data_model_TotemNameItemRealmProxy.createUsingJsonStream(realm, reader);
                        objProxy.realmGet$adjectives().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("animals")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$animals(null);
                } else {
                    objProxy.realmSet$animals(new RealmList<TotemNameItem>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        TotemNameItem item = be_peldania_app_data_model_TotemNameItemRealmProxy.createUsingJsonStream(realm, reader);
                        objProxy.realmGet$animals().add(item);
                    }
                    reader.endArray();
                }
            } else {
                // Unknown keys are skipped, so extra JSON fields do not fail the import.
                reader.skipValue();
            }
        }
        reader.endObject();
        if (!jsonHasPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'tribe_id'.");
        }
        return realm.copyToRealm(obj);
    }

    private static be_peldania_app_data_model_TotemNamesRealmProxy newProxyInstance(BaseRealm realm, Row row) {
        // Ignore default values to avoid creating unexpected objects from RealmModel/RealmList fields
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(TotemNames.class), false, Collections.<String>emptyList());
        be_peldania_app_data_model_TotemNamesRealmProxy obj = new be_peldania_app_data_model_TotemNamesRealmProxy();
        objectContext.clear();
        return obj;
    }

    /**
     * Returns the object unchanged if it is already managed by this same Realm file. The cache
     * maps source objects to their managed copies so shared or cyclic references are copied only
     * once.
     */
    public static TotemNames copyOrUpdate(Realm realm, TotemNamesColumnInfo columnInfo, TotemNames object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy cachedRealmObject = (RealmObjectProxy) object;
            final BaseRealm realm1 = cachedRealmObject.realmGet$proxyState().getRealm$realm();
            if (realm1 != null) {
                // A managed object from another thread is rejected before anything is read from
                // it.
                if (realm1.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                if (realm1.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (TotemNames) cachedRealmObject;
        }

        TotemNames realmObject = null;
        // Falls back to a plain copy when update is requested but no row has the key yet.
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.getTable(TotemNames.class);
            long pkColumnIndex = columnInfo.tribe_idIndex;
            long rowIndex = table.findFirstLong(pkColumnIndex, ((be_peldania_app_data_model_TotemNamesRealmProxyInterface) object).realmGet$tribe_id());
            if (rowIndex == Table.NO_MATCH) {
                canUpdate = false;
            } else {
                try {
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new io.realm.be_peldania_app_data_model_TotemNamesRealmProxy();
                    // Cached before update runs, so references back to this object during the list
                    // update resolve to this row.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    objectContext.clear();
                }
            }
        }

        return (canUpdate) ? update(realm, columnInfo, realmObject, object, cache, flags) : copy(realm, columnInfo, object, update, cache, flags);
    }

    /**
     * Creates a new row; with a primary key that already exists this fails, so callers that may
     * meet an existing key go through copyOrUpdate with update set.
     */
    public static TotemNames copy(Realm realm, TotemNamesColumnInfo columnInfo, TotemNames newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (TotemNames) cachedRealmObject;
        }

        be_peldania_app_data_model_TotemNamesRealmProxyInterface realmSource = (be_peldania_app_data_model_TotemNamesRealmProxyInterface) newObject;

        Table table = realm.getTable(TotemNames.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);

        // Add all non-"object reference" fields
        builder.addInteger(columnInfo.tribe_idIndex, (long) realmSource.realmGet$tribe_id());

        // Create the underlying object and cache it before setting any object/objectlist references
        // This will allow us to break any circular dependencies by using the object cache.
        be_peldania_app_data_model_TotemNamesRealmProxy realmCopy = newProxyInstance(realm, builder.createNewObject());
        cache.put(newObject, realmCopy);

        // Finally add all fields that reference other Realm Objects, either directly or through a list
        RealmList<TotemNameItem> adjectivesList = realmSource.realmGet$adjectives();
        if (adjectivesList != null) {
            RealmList<TotemNameItem> adjectivesRealmList = realmCopy.realmGet$adjectives();
            // Cleared first so the list holds exactly the source entries, in source order.
            adjectivesRealmList.clear();
            for (int i = 0; i < adjectivesList.size(); i++) {
                TotemNameItem item = adjectivesList.get(i);
                TotemNameItem cacheitem = (TotemNameItem) cache.get(item);
                if (cacheitem != null) {
                    adjectivesRealmList.add(cacheitem);
                } else {
                    adjectivesRealmList.add(be_peldania_app_data_model_TotemNameItemRealmProxy.copyOrUpdate(realm, (be_peldania_app_data_model_TotemNameItemRealmProxy.TotemNameItemColumnInfo) realm.getSchema().getColumnInfo(TotemNameItem.class), item, update, cache, flags));
                }
            }
        }

        RealmList<TotemNameItem> animalsList = realmSource.realmGet$animals();
        if (animalsList != null) {
            RealmList<TotemNameItem> animalsRealmList = realmCopy.realmGet$animals();
            animalsRealmList.clear();
            for (int i = 0; i < animalsList.size(); i++) {
                TotemNameItem item = animalsList.get(i);
                TotemNameItem cacheitem = (TotemNameItem) cache.get(item);
                if (cacheitem != null) {
                    animalsRealmList.add(cacheitem);
                } else {
                    animalsRealmList.add(be_peldania_app_data_model_TotemNameItemRealmProxy.copyOrUpdate(realm, (be_peldania_app_data_model_TotemNameItemRealmProxy.TotemNameItemColumnInfo) realm.getSchema().getColumnInfo(TotemNameItem.class), item, update, cache, flags));
                }
            }
        }

        return realmCopy;
    }

    /**
     * Writes without building proxies and returns the row index. An object already managed by this
     * Realm is not written again. An existing key throws a duplicate primary key exception.
     */
    public static long insert(Realm realm, TotemNames object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(TotemNames.class);
        long tableNativePtr = table.getNativePtr();
        TotemNamesColumnInfo columnInfo = (TotemNamesColumnInfo) realm.getSchema().getColumnInfo(TotemNames.class);
        long pkColumnIndex = columnInfo.tribe_idIndex;
        long rowIndex = Table.NO_MATCH;
        Object primaryKeyValue = ((be_peldania_app_data_model_TotemNamesRealmProxyInterface) object).realmGet$tribe_id();
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((be_peldania_app_data_model_TotemNamesRealmProxyInterface) object).realmGet$tribe_id());
        }
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, ((be_peldania_app_data_model_TotemNamesRealmProxyInterface) object).realmGet$tribe_id());
        } else {
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        // Stored before the lists are written, so an item that links back to this object finds its
        // row in the cache.
        cache.put(object, rowIndex);
        RealmList<TotemNameItem> adjectivesList = ((be_peldania_app_data_model_TotemNamesRealmProxyInterface)object).realmGet$adjectives();
        if (adjectivesList != null) {
            OsList adjectivesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.adjectivesIndex);
            for (TotemNameItem adjectivesItem : adjectivesList) {
                // Items already written in this call are linked by their cached row index and are
                // not inserted a second time.
                Long cacheItemIndexadjectives = cache.get(adjectivesItem);
                if (cacheItemIndexadjectives == null) {
                    cacheItemIndexadjectives = be_peldania_app_data_model_TotemNameItemRealmProxy.insert(realm, adjectivesItem, cache);
                }
                adjectivesOsList.addRow(cacheItemIndexadjectives);
            }
        }

        RealmList<TotemNameItem> animalsList = ((be_peldania_app_data_model_TotemNamesRealmProxyInterface)object).realmGet$animals();
        if (animalsList != null) {
            OsList animalsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.animalsIndex);
            for (TotemNameItem animalsItem : animalsList) {
                Long cacheItemIndexanimals = cache.get(animalsItem);
                if (cacheItemIndexanimals == null) {
                    cacheItemIndexanimals = be_peldania_app_data_model_TotemNameItemRealmProxy.insert(realm, animalsItem, cache);
                }
                animalsOsList.addRow(cacheItemIndexanimals);
            }
        }

        return rowIndex;
    }

    /**
     * Batch form of insert that shares one cache; objects already in the cache are skipped, so a
     * repeated element is written only once.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(TotemNames.class);
        long tableNativePtr = table.getNativePtr();
        TotemNamesColumnInfo columnInfo = (TotemNamesColumnInfo) realm.getSchema().getColumnInfo(TotemNames.class);
        long pkColumnIndex = columnInfo.tribe_idIndex;
        TotemNames object = null;
        while (objects.hasNext()) {
            object = (TotemNames) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                long rowIndex = Table.NO_MATCH;
                Object primaryKeyValue = ((be_peldania_app_data_model_TotemNamesRealmProxyInterface) object).realmGet$tribe_id();
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((be_peldania_app_data_model_TotemNamesRealmProxyInterface) object).realmGet$tribe_id());
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, ((be_peldania_app_data_model_TotemNamesRealmProxyInterface) object).realmGet$tribe_id());
                } else {
                    Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
                }
                cache.put(object, rowIndex);
                RealmList<TotemNameItem> adjectivesList = ((be_peldania_app_data_model_TotemNamesRealmProxyInterface)object).realmGet$adjectives();
                if (adjectivesList != null) {
                    OsList adjectivesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.adjectivesIndex);
                    for (TotemNameItem adjectivesItem : adjectivesList) {
                        Long cacheItemIndexadjectives = cache.get(adjectivesItem);
                        if (cacheItemIndexadjectives == null) {
                            cacheItemIndexadjectives = be_peldania_app_data_model_TotemNameItemRealmProxy.insert(realm, adjectivesItem, cache);
                        }
                        adjectivesOsList.addRow(cacheItemIndexadjectives);
                    }
                }

                RealmList<TotemNameItem> animalsList = ((be_peldania_app_data_model_TotemNamesRealmProxyInterface)object).realmGet$animals();
                if (animalsList != null) {
                    OsList animalsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.animalsIndex);
                    for (TotemNameItem animalsItem : animalsList) {
                        Long cacheItemIndexanimals = cache.get(animalsItem);
                        if (cacheItemIndexanimals == null) {
                            cacheItemIndexanimals = be_peldania_app_data_model_TotemNameItemRealmProxy.insert(realm, animalsItem, cache);
                        }
                        animalsOsList.addRow(cacheItemIndexanimals);
                    }
                }
            }
        }
    }

    /**
     * Like insert, but an existing row with the same key is reused and its lists are overwritten
     * instead of raising a duplicate key error.
     */
    public static long insertOrUpdate(Realm realm, TotemNames object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(TotemNames.class);
        long tableNativePtr = table.getNativePtr();
        TotemNamesColumnInfo columnInfo = (TotemNamesColumnInfo) realm.getSchema().getColumnInfo(TotemNames.class);
        long pkColumnIndex = columnInfo.tribe_idIndex;
        long rowIndex = Table.NO_MATCH;
        Object primaryKeyValue = ((be_peldania_app_data_model_TotemNamesRealmProxyInterface) object).realmGet$tribe_id();
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((be_peldania_app_data_model_TotemNamesRealmProxyInterface) object).realmGet$tribe_id());
        }
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, ((be_peldania_app_data_model_TotemNamesRealmProxyInterface) object).realmGet$tribe_id());
        }
        cache.put(object, rowIndex);
        OsList adjectivesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.adjectivesIndex);
        RealmList<TotemNameItem> adjectivesList = ((be_peldania_app_data_model_TotemNamesRealmProxyInterface)object).realmGet$adjectives();
        // Equal sizes overwrite in place; otherwise the stored list is cleared and rebuilt. A null
        // source list leaves the stored list empty.
        if (adjectivesList != null && adjectivesList.size() == adjectivesOsList.size()) {
            int objectCount = adjectivesList.size();
            for (int i = 0; i < objectCount; i++) {
                TotemNameItem adjectivesItem = adjectivesList.get(i);
                Long cacheItemIndexadjectives = cache.get(adjectivesItem);
                if (cacheItemIndexadjectives == null) {
                    cacheItemIndexadjectives = be_peldania_app_data_model_TotemNameItemRealmProxy.insertOrUpdate(realm, adjectivesItem, cache);
                }
                adjectivesOsList.setRow(i, cacheItemIndexadjectives);
            }
        } else {
            adjectivesOsList.removeAll();
            if (adjectivesList != null) {
                for (TotemNameItem adjectivesItem : adjectivesList) {
                    Long cacheItemIndexadjectives = cache.get(adjectivesItem);
                    if (cacheItemIndexadjectives == null) {
                        cacheItemIndexadjectives = be_peldania_app_data_model_TotemNameItemRealmProxy.insertOrUpdate(realm, adjectivesItem, cache);
                    }
                    adjectivesOsList.addRow(cacheItemIndexadjectives);
                }
            }
        }

        OsList animalsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.animalsIndex);
        RealmList<TotemNameItem> animalsList = ((be_peldania_app_data_model_TotemNamesRealmProxyInterface)object).realmGet$animals();
        if (animalsList != null && animalsList.size() == animalsOsList.size()) {
            int objectCount = animalsList.size();
            for (int i = 0; i < objectCount; i++) {
                TotemNameItem animalsItem = animalsList.get(i);
                Long cacheItemIndexanimals = cache.get(animalsItem);
                if (cacheItemIndexanimals == null) {
                    cacheItemIndexanimals = be_peldania_app_data_model_TotemNameItemRealmProxy.insertOrUpdate(realm, animalsItem, cache);
                }
                animalsOsList.setRow(i, cacheItemIndexanimals);
            }
        } else {
            animalsOsList.removeAll();
            if (animalsList != null) {
                for (TotemNameItem animalsItem : animalsList) {
                    Long cacheItemIndexanimals = cache.get(animalsItem);
                    if (cacheItemIndexanimals == null) {
                        cacheItemIndexanimals = be_peldania_app_data_model_TotemNameItemRealmProxy.insertOrUpdate(realm, animalsItem, cache);
                    }
                    animalsOsList.addRow(cacheItemIndexanimals);
                }
            }
        }

        return rowIndex;
    }

    /**
     * Batch form of insertOrUpdate sharing one cache across all objects.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(TotemNames.class);
        long tableNativePtr = table.getNativePtr();
        TotemNamesColumnInfo columnInfo = (TotemNamesColumnInfo) realm.getSchema().getColumnInfo(TotemNames.class);
        long pkColumnIndex = columnInfo.tribe_idIndex;
        TotemNames object = null;
        while (objects.hasNext()) {
            object = (TotemNames) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                long rowIndex = Table.NO_MATCH;
                Object primaryKeyValue = ((be_peldania_app_data_model_TotemNamesRealmProxyInterface) object).realmGet$tribe_id();
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstInt(tableNativePtr, pkColumnIndex, ((be_peldania_app_data_model_TotemNamesRealmProxyInterface) object).realmGet$tribe_id());
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, ((be_peldania_app_data_model_TotemNamesRealmProxyInterface) object).realmGet$tribe_id());
                }
                cache.put(object, rowIndex);
                OsList adjectivesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.adjectivesIndex);
                RealmList<TotemNameItem> adjectivesList = ((be_peldania_app_data_model_TotemNamesRealmProxyInterface)object).realmGet$adjectives();
                if (adjectivesList != null && adjectivesList.size() == adjectivesOsList.size()) {
                    int objectCount = adjectivesList.size();
                    for (int i = 0; i < objectCount; i++) {
                        TotemNameItem adjectivesItem = adjectivesList.get(i);
                        Long cacheItemIndexadjectives = cache.get(adjectivesItem);
                        if (cacheItemIndexadjectives == null) {
                            cacheItemIndexadjectives = be_peldania_app_data_model_TotemNameItemRealmProxy.insertOrUpdate(realm, adjectivesItem, cache);
                        }
                        adjectivesOsList.setRow(i, cacheItemIndexadjectives);
                    }
                } else {
                    adjectivesOsList.removeAll();
                    if (adjectivesList != null) {
                        for (TotemNameItem adjectivesItem : adjectivesList) {
                            Long cacheItemIndexadjectives = cache.get(adjectivesItem);
                            if (cacheItemIndexadjectives == null) {
                                cacheItemIndexadjectives = be_peldania_app_data_model_TotemNameItemRealmProxy.insertOrUpdate(realm, adjectivesItem, cache);
                            }
                            adjectivesOsList.addRow(cacheItemIndexadjectives);
                        }
                    }
                }

                OsList animalsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.animalsIndex);
                RealmList<TotemNameItem> animalsList = ((be_peldania_app_data_model_TotemNamesRealmProxyInterface)object).realmGet$animals();
                if (animalsList != null && animalsList.size() == animalsOsList.size()) {
                    int objectCount = animalsList.size();
                    for (int i = 0; i < objectCount; i++) {
                        TotemNameItem animalsItem = animalsList.get(i);
                        Long cacheItemIndexanimals = cache.get(animalsItem);
                        if (cacheItemIndexanimals == null) {
                            cacheItemIndexanimals = be_peldania_app_data_model_TotemNameItemRealmProxy.insertOrUpdate(realm, animalsItem, cache);
                        }
                        animalsOsList.setRow(i, cacheItemIndexanimals);
                    }
                } else {
                    animalsOsList.removeAll();
                    if (animalsList != null) {
                        for (TotemNameItem animalsItem : animalsList) {
                            Long cacheItemIndexanimals = cache.get(animalsItem);
                            if (cacheItemIndexanimals == null) {
                                cacheItemIndexanimals = be_peldania_app_data_model_TotemNameItemRealmProxy.insertOrUpdate(realm, animalsItem, cache);
                            }
                            animalsOsList.addRow(cacheItemIndexanimals);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null past maxDepth or for null input. The cache keeps one unmanaged copy per source
     * row, so shared and cyclic references map to the same copy.
     */
    public static TotemNames createDetachedCopy(TotemNames realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        TotemNames unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new TotemNames();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (TotemNames)cachedObject.object;
            } else {
                unmanagedObject = (TotemNames)cachedObject.object;
                cachedObject.minDepth = currentDepth;
            }
        }
        be_peldania_app_data_model_TotemNamesRealmProxyInterface unmanagedCopy = (be_peldania_app_data_model_TotemNamesRealmProxyInterface) unmanagedObject;
        be_peldania_app_data_model_TotemNamesRealmProxyInterface realmSource = (be_peldania_app_data_model_TotemNamesRealmProxyInterface) realmObject;

        // Deep copy of tribe_id
        unmanagedCopy.realmSet$tribe_id(realmSource.realmGet$tribe_id());

        // Deep copy of adjectives
        if (currentDepth == maxDepth) {
            unmanagedCopy.realmSet$adjectives(null);
        } else {
            RealmList<TotemNameItem> managedadjectivesList = realmSource.realmGet$adjectives();
            RealmList<TotemNameItem> unmanagedadjectivesList = new RealmList<TotemNameItem>();
            unmanagedCopy.realmSet$adjectives(unmanagedadjectivesList);
            int nextDepth = currentDepth + 1;
            int size = managedadjectivesList.size();
            for (int i = 0; i < size; i++) {
                TotemNameItem item = be_peldania_app_data_model_TotemNameItemRealmProxy.createDetachedCopy(managedadjectivesList.get(i), nextDepth, maxDepth, cache);
                unmanagedadjectivesList.add(item);
            }
        }

        // Deep copy of animals
        if (currentDepth == maxDepth) {
            unmanagedCopy.realmSet$animals(null);
        } else {
            RealmList<TotemNameItem> managedanimalsList = realmSource.realmGet$animals();
            RealmList<TotemNameItem> unmanagedanimalsList = new RealmList<TotemNameItem>();
            unmanagedCopy.realmSet$animals(unmanagedanimalsList);
            int nextDepth = currentDepth + 1;
            int size = managedanimalsList.size();
            for (int i = 0; i < size; i++) {
                TotemNameItem item = be_peldania_app_data_model_TotemNameItemRealmProxy.createDetachedCopy(managedanimalsList.get(i), nextDepth, maxDepth, cache);
                unmanagedanimalsList.add(item);
            }
        }

        return unmanagedObject;
    }

    /**
     * Overwrites every column of the existing row from newObject; a null source list is written as
     * an empty list, so it clears the stored links.
     */
    static TotemNames update(Realm realm, TotemNamesColumnInfo columnInfo, TotemNames realmObject, TotemNames newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        be_peldania_app_data_model_TotemNamesRealmProxyInterface realmObjectTarget = (be_peldania_app_data_model_TotemNamesRealmProxyInterface) realmObject;
        be_peldania_app_data_model_TotemNamesRealmProxyInterface realmObjectSource = (be_peldania_app_data_model_TotemNamesRealmProxyInterface) newObject;
        Table table = realm.getTable(TotemNames.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);

        builder.addInteger(columnInfo.tribe_idIndex, realmObjectSource.realmGet$tribe_id());

        RealmList<TotemNameItem> adjectivesList = realmObjectSource.realmGet$adjectives();
        if (adjectivesList != null) {
            RealmList<TotemNameItem> adjectivesManagedCopy = new RealmList<TotemNameItem>();
            for (int i = 0; i < adjectivesList.size(); i++) {
                TotemNameItem adjectivesItem = adjectivesList.get(i);
                TotemNameItem cacheadjectives = (TotemNameItem) cache.get(adjectivesItem);
                if (cacheadjectives != null) {
                    adjectivesManagedCopy.add(cacheadjectives);
                } else {
                    // Items are merged with update always true, so linked items that share a
                    // primary key overwrite the stored ones.
                    adjectivesManagedCopy.add(be_peldania_app_data_model_TotemNameItemRealmProxy.copyOrUpdate(realm, (be_peldania_app_data_model_TotemNameItemRealmProxy.TotemNameItemColumnInfo) realm.getSchema().getColumnInfo(TotemNameItem.class), adjectivesItem, true, cache, flags));
                }
            }
            builder.addObjectList(columnInfo.adjectivesIndex, adjectivesManagedCopy);
        } else {
            builder.addObjectList(columnInfo.adjectivesIndex, new RealmList<TotemNameItem>());
        }

        RealmList<TotemNameItem> animalsList = realmObjectSource.realmGet$animals();
        if (animalsList != null) {
            RealmList<TotemNameItem> animalsManagedCopy = new RealmList<TotemNameItem>();
            for (int i = 0; i < animalsList.size(); i++) {
                TotemNameItem animalsItem = animalsList.get(i);
                TotemNameItem cacheanimals = (TotemNameItem) cache.get(animalsItem);
                if (cacheanimals != null) {
                    animalsManagedCopy.add(cacheanimals);
                } else {
                    animalsManagedCopy.add(be_peldania_app_data_model_TotemNameItemRealmProxy.copyOrUpdate(realm, (be_peldania_app_data_model_TotemNameItemRealmProxy.TotemNameItemColumnInfo) realm.getSchema().getColumnInfo(TotemNameItem.class), animalsItem, true, cache, flags));
                }
            }
            builder.addObjectList(columnInfo.animalsIndex, animalsManagedCopy);
        } else {
            builder.addObjectList(columnInfo.animalsIndex, new RealmList<TotemNameItem>());
        }

        // All columns are written in one step, after every linked item has been made managed.
        builder.updateExistingObject();
        return realmObject;
    }

    @Override
    public String toString() {
        // Returns a placeholder for a deleted or closed object instead of throwing from the
        // getters.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("TotemNames = proxy[");
        stringBuilder.append("{tribe_id:");
        stringBuilder.append(realmGet$tribe_id());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{adjectives:");
        // Only the list sizes are printed, not the items, so the output stays short and does not
        // walk the links.
        stringBuilder.append("RealmList<TotemNameItem>[").append(realmGet$adjectives().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{animals:");
        stringBuilder.append("RealmList<TotemNameItem>[").append(realmGet$animals().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Hash from Realm file path, table name and row index, matching equals. The row index is
     * folded into an int: 0x100000002 gives 1 ^ 2 = 3.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Unsigned shift folds the high 32 bits into the low ones, as Long.hashCode does.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class comparison, so an unmanaged TotemNames is never equal to a proxy.
        if (o == null || getClass() != o.getClass()) return false;

        be_peldania_app_data_model_TotemNamesRealmProxy aTotemNames = (be_peldania_app_data_model_TotemNamesRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aTotemNames.proxyState.getRealm$realm().getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aTotemNames.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (proxyState.getRow$realm().getIndex() != aTotemNames.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

    public static String getSimpleClassName() {
        return "TotemNames";
    }

    public static final class ClassNameHelper {
        public static final String INTERNAL_CLASS_NAME = "TotemNames";
    }
}
