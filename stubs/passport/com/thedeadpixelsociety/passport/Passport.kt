// Stand-in for passport (com.thedeadpixelsociety.passport), a view validation DSL that is not
// served here.
package com.thedeadpixelsociety.passport

import android.app.Activity
import android.util.Patterns
import android.view.View
import android.widget.TextView

/** Builds a [Passport] from its `rules` blocks. */
fun passport(func: Passport.() -> Passport): Passport = Passport().func()

class Passport {
    private val collections = mutableListOf<RuleCollection<*>>()

    fun <T> rules(view: View, func: RuleCollection<T>.() -> Unit): Passport {
        collections += RuleCollection<T>(view).apply(func)
        return this
    }

    /** Checks every rule set whose view is shown in [activity]. */
    fun validate(activity: Activity): Boolean = validate(activity.window.decorView)

    /**
     * Checks every rule set whose view is [view] or lies inside it; each view shows the message of
     * its first failing rule as its error, or has its error cleared.
     */
    fun validate(view: View): Boolean =
        collections.filter { it.isInside(view) }.map { it.check() }.all { it }
}

/** The rules of one view, checked in the order they were added against the view's text. */
class RuleCollection<out T>(private val view: View) {
    private val rules = mutableListOf<Pair<String?, (T) -> Boolean>>()

    fun rule(message: String?, test: (T) -> Boolean) {
        rules += message to test
    }

    internal fun isInside(root: View): Boolean {
        var current: Any? = view
        while (current is View) {
            if (current === root) return true
            current = current.parent
        }
        return false
    }

    @Suppress("UNCHECKED_CAST")
    internal fun check(): Boolean {
        val value = (view as? TextView)?.text?.toString() as T
        val failed = rules.firstOrNull { !it.second(value) }
        (view as? TextView)?.error = failed?.first
        return failed == null
    }
}

fun RuleCollection<String?>.notEmpty(message: String?) = rule(message) { !it.isNullOrEmpty() }

fun RuleCollection<String?>.notBlank(message: String?) = rule(message) { !it.isNullOrBlank() }

fun RuleCollection<String?>.email(message: String?) =
    rule(message) { it != null && Patterns.EMAIL_ADDRESS.matcher(it).matches() }
