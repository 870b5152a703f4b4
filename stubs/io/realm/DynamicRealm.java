// Stand-in for Realm (io.realm): the real library cannot run on the JVM (native core needs Android's libc, models need its code generation).
package io.realm;

/**
 * The schema a migration edits. The in-memory store always starts empty at the current version,
 * so no migration runs on it.
 */
public class DynamicRealm {
    private final RealmSchema schema = new RealmSchema();

    DynamicRealm() {
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
