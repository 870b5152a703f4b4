// Stand-in for Realm (io.realm): the real library cannot run on the JVM (native core needs Android's libc, models need its code generation).
package io.realm;

/**
 * Base of the model classes. An object is managed while it sits in a store; its fields are then the
 * stored values.
 */
public abstract class RealmObject {
    /**
     * The configuration whose store holds this object, or null when unmanaged.
     */
    RealmConfiguration configuration;

    public final void deleteFromRealm() {
        configuration.rows(getClass()).removeIf(row -> row == this);
        configuration = null;
    }
}
