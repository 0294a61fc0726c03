// Stand-in for Realm (io.realm.RealmQuery): conditions evaluated by reflection on model fields.
package io.realm

/**
 * Field names may be dotted paths through links and lists ("profiles.id"); a condition holds when
 * any value reached holds it. AND binds tighter than or(); beginGroup/endGroup nest.
 */
@Suppress("UNCHECKED_CAST")
class RealmQuery<E : RealmModel> internal constructor(private val clazz: Class<E>) {
    /** Open groups; each is a list of OR-ed terms, each a list of AND-ed tests. */
    private val groups = mutableListOf(mutableListOf(mutableListOf<(Any) -> Boolean>()))
    private var sorts = emptyList<Pair<String, Sort>>()

    private fun add(test: (Any) -> Boolean) = apply { groups.last().last().add(test) }

    private fun any(field: String, test: (Any?) -> Boolean) = add { o -> values(o, field.split('.')).any(test) }

    fun equalTo(fieldName: String, value: Any?) = any(fieldName) { same(it, value) }

    fun notEqualTo(fieldName: String, value: Any?) = any(fieldName) { !same(it, value) }

    fun greaterThan(fieldName: String, value: Any) = any(fieldName) { (order(it, value) ?: 0) > 0 }

    fun lessThan(fieldName: String, value: Any) = any(fieldName) { (order(it, value) ?: 0) < 0 }

    fun between(fieldName: String, from: Any, to: Any) = any(fieldName) { (order(it, from) ?: -1) >= 0 && (order(it, to) ?: 1) <= 0 }

    fun contains(fieldName: String, value: String, casing: Case = Case.SENSITIVE) =
        any(fieldName) { it is String && it.contains(value, casing == Case.INSENSITIVE) }

    fun beginGroup() = apply { groups.add(mutableListOf(mutableListOf())) }

    fun endGroup(): RealmQuery<E> {
        val group = groups.removeAt(groups.size - 1)
        return add { o -> matches(group, o) }
    }

    fun or() = apply { groups.last().add(mutableListOf()) }

    fun and() = this

    fun sort(fieldName: String, sortOrder: Sort = Sort.ASCENDING) = apply { sorts = listOf(fieldName to sortOrder) }

    fun sort(fieldName1: String, sortOrder1: Sort, fieldName2: String, sortOrder2: Sort) =
        apply { sorts = listOf(fieldName1 to sortOrder1, fieldName2 to sortOrder2) }

    fun findAll() = RealmResults(clazz) { sorted(Store.table(clazz).values.filter { matches(groups[0], it) } as List<E>, sorts) }

    /**
     * Runs at once on the calling thread; Realm loads async results in the background, and they
     * start out not loaded.
     */
    fun findAllAsync() = findAll()

    fun findFirst(): E? = findAll().firstOrNull()

    /** The first match, or an invalid placeholder that follows this query (see RealmObject). */
    fun findFirstAsync(): E = findFirst() ?: Store.newInstance(clazz).also { (it as RealmObject).pending = this }

    private fun matches(group: List<List<(Any) -> Boolean>>, o: Any) = group.any { term -> term.all { it(o) } }
}

internal fun values(o: Any?, path: List<String>): List<Any?> = when {
    path.isEmpty() -> listOf(o)
    o is List<*> -> o.flatMap { values(it, path) }
    o == null -> emptyList()
    else -> values(Store.field(o.javaClass, path[0]).get(o), path.drop(1))
}

private fun same(a: Any?, b: Any?) = a == b || (a is Number && b is Number && order(a, b) == 0)

/** Numbers compare across types (an Int argument against a Long field); null when incomparable. */
@Suppress("UNCHECKED_CAST")
private fun order(a: Any?, b: Any?): Int? = when {
    a is Number && b is Number ->
        if (a is Double || a is Float || b is Double || b is Float) a.toDouble().compareTo(b.toDouble()) else a.toLong().compareTo(b.toLong())
    a is Comparable<*> && b != null && a.javaClass == b.javaClass -> (a as Comparable<Any>).compareTo(b)
    else -> null
}

/** Sorted by the fields in turn; nulls come first in ascending order. */
internal fun <E> sorted(rows: List<E>, sorts: List<Pair<String, Sort>>): List<E> = if (sorts.isEmpty()) rows else rows.sortedWith { x, y ->
    sorts.asSequence().map { (field, sort) ->
        val a = values(x, field.split('.')).firstOrNull()
        val b = values(y, field.split('.')).firstOrNull()
        val c = when {
            a == b -> 0
            a == null -> -1
            b == null -> 1
            else -> order(a, b) ?: 0
        }
        if (sort == Sort.ASCENDING) c else -c
    }.firstOrNull { it != 0 } ?: 0
}
