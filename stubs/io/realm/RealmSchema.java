// Stand-in for Realm (io.realm): the real library cannot run on the JVM (native core needs Android's libc, models need its code generation).
package io.realm;

/**
 * The in-memory store reads the fields from the model classes, so no class schema is kept.
 */
public class RealmSchema {
    RealmSchema() {
    }

    public RealmObjectSchema create(String className) {
        return new RealmObjectSchema();
    }

    public RealmObjectSchema get(String className) {
        return new RealmObjectSchema();
    }
}
