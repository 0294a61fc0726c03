// Stand-in for Realm (io.realm): the in-memory tables behind the Realm stand-in.
package io.realm

import android.os.Handler
import android.os.Looper
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import io.realm.annotations.PrimaryKey
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.util.Collections
import java.util.IdentityHashMap
import java.util.concurrent.locks.ReentrantLock

/** A change listener registered on [target] (results or object) for changes to [cls]. */
internal class Listener(val cls: Class<*>, val target: Any, val callback: Any, val fire: () -> Unit)

/**
 * Objects per model class, keyed by primary key (or by the object itself when the class has
 * none). Stored objects are the managed objects, so writing their fields writes the database.
 */
@Suppress("UNCHECKED_CAST")
internal object Store {
    val lock = ReentrantLock()
    /** Bumped by every write, so live results know to re-run their query. */
    @Volatile var version = 0L
    val listeners = ArrayList<Listener>()
    /**
     * Classes imported, copied or deleted in the open transaction: as Realm's, their listeners hear
     * of such a write even when the values written equal the stored ones.
     */
    val written = HashSet<Class<*>>()
    private val tables = HashMap<Class<*>, LinkedHashMap<Any?, RealmModel>>()
    private val fieldCache = HashMap<Class<*>, List<Field>>()

    /** Configured as RestClient.getGson(). */
    val gson: Gson = GsonBuilder().setExclusionStrategies(object : ExclusionStrategy {
        override fun shouldSkipClass(clazz: Class<*>) = false
        override fun shouldSkipField(f: FieldAttributes) = f.declaringClass == RealmObject::class.java
    }).setLenient().create()

    fun table(c: Class<*>) = tables.getOrPut(c) { LinkedHashMap() }

    fun fields(c: Class<*>): List<Field> = fieldCache.getOrPut(c) {
        generateSequence(c) { it.superclass }.takeWhile { it != RealmObject::class.java && it != Any::class.java }
            .flatMap { it.declaredFields.asSequence() }
            .filter { !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) }
            .onEach { it.isAccessible = true }
            .toList()
    }

    fun field(c: Class<*>, name: String) = fields(c).first { it.name == name }

    private fun primaryKey(c: Class<*>) = fields(c).firstOrNull { it.isAnnotationPresent(PrimaryKey::class.java) }

    fun <E> newInstance(c: Class<E>): E = c.getDeclaredConstructor().newInstance()

    /**
     * Stores [src]: the object with the same primary key gets src's fields (only those in [json]
     * when given), else src (JSON) or a copy of it (copyToRealm) is added. Linked objects likewise.
     */
    fun <E : RealmModel> upsert(src: E, json: JsonObject?): E {
        if ((src as RealmObject).isManaged) return src
        val c = src.javaClass
        val key = primaryKey(c)
        val stored = key?.let { table(c)[it.get(src)] } as E?
        val target = stored ?: if (json != null) src else newInstance(c)
        for (f in fields(c)) {
            if (stored != null && json != null && !json.has(f.name)) continue
            val v = f.get(src)
            val el = json?.get(f.name)
            val value = if (v is RealmList<*>) v.mapIndexedTo(RealmList<Any?>()) { i, e -> link(e, (el as? JsonArray)?.get(i)) } else link(v, el)
            val old = f.get(target)
            if (old is RealmList<*> && value is RealmList<*>) (old as RealmList<Any?>).run { clear(); addAll(value) } else f.set(target, value)
        }
        if (stored == null) {
            // A class without a primary key is keyed by the object itself; Realm's createOrUpdate
            // calls throw for such a class.
            table(c)[key?.get(target) ?: target] = target
            (target as RealmObject).managed = true
        }
        written.add(c)
        version++
        return target
    }

    private fun link(v: Any?, el: JsonElement?): Any? = if (v is RealmObject) upsert(v, el as? JsonObject) else v

    /** Removes [objs] and, as Realm does, every link and list entry pointing at them. */
    fun delete(objs: Collection<RealmModel>) {
        // No open-transaction check, unlike Realm, which throws when deleting outside one.
        val gone = Collections.newSetFromMap(IdentityHashMap<Any, Boolean>()).apply { addAll(objs) }
        for (o in objs) {
            table(o.javaClass).remove(primaryKey(o.javaClass)?.get(o) ?: o)
            (o as RealmObject).deleted = true
            written.add(o.javaClass)
        }
        for (row in tables.values.flatMap { it.values }) for (f in fields(row.javaClass)) {
            val v = f.get(row)
            if (v is RealmList<*>) (v as RealmList<Any?>).removeAll { gone.contains(it) } else if (gone.contains(v)) f.set(row, null)
        }
        version++
    }

    fun deleteAll() = delete(tables.values.flatMap { it.values })

    /** Unmanaged deep copy; objects reached twice are copied once. */
    fun <E> detach(o: E, done: IdentityHashMap<Any, Any>): E {
        if (o !is RealmObject) return o
        done[o]?.let { return it as E }
        val copy = newInstance(o.javaClass)
        done[o] = copy
        for (f in fields(o.javaClass)) {
            val v = f.get(o)
            f.set(copy, if (v is RealmList<*>) v.mapTo(RealmList<Any?>()) { detach(it, done) } else detach(v, done))
        }
        return copy
    }

    /** [c] and the model classes its fields link to, transitively. */
    private fun linked(c: Class<*>, seen: MutableSet<Class<*>> = HashSet()): Set<Class<*>> {
        if (seen.add(c)) fields(c).map { (it.genericType as? ParameterizedType)?.actualTypeArguments?.get(0) ?: it.type }
            .filterIsInstance<Class<*>>().filter { RealmObject::class.java.isAssignableFrom(it) }.forEach { linked(it, seen) }
        return seen
    }

    /** Field values of every stored object of each class that has listeners, or that such a class links to. */
    fun snapshot() = listeners.flatMap { linked(it.cls) }.distinct().associateWith { rows(it) }

    private fun rows(c: Class<*>) = table(c).values.map { o -> listOf<Any?>(o) + fields(c).map { f -> f.get(o).let { if (it is List<*>) it.toList() else it } } }

    fun notifyChanged(before: Map<Class<*>, List<List<Any?>>>) {
        val changed = before.filter { (c, rows) -> rows(c) != rows }.keys + written
        written.clear()
        // As Realm's, a listener also hears of changes to the objects its objects link to (a post's poll).
        listeners.filter { l -> linked(l.cls).any { it in changed } }.forEach { post(it) }
    }

    fun post(l: Listener) {
        // Always the main looper; Realm calls a listener on the looper of the thread that added
        // it.
        Handler(Looper.getMainLooper()).post { if (l in listeners) l.fire() }
    }
}
