// Stand-in for Realm (io.realm.annotations.PrimaryKey): marks the field objects are stored by.
package io.realm.annotations

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class PrimaryKey
