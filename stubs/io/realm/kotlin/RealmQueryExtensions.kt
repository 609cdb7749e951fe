// Stand-in for Realm Java's Kotlin extensions (io.realm.kotlin), in-memory Realm stand-in.
package io.realm.kotlin

import io.realm.RealmModel
import io.realm.RealmQuery

/**
 * Matches objects whose field (or link path) equals one of the values, as RealmQuery.in does.
 */
fun <T : RealmModel> RealmQuery<T>.oneOf(propertyName: String, value: Array<Int>): RealmQuery<T> =
        this.`in`(propertyName, value)
