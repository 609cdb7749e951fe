// Stand-in for Realm Java's io.realm.RealmModel (in-memory Realm stand-in).
package io.realm;

/**
 * Marker of the classes the store keeps. Every model of the project extends RealmObject.
 */
public interface RealmModel {
}
