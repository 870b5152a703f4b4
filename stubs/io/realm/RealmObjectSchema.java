// Stand-in for Realm (io.realm): the real library cannot run on the JVM (native core needs Android's libc, models need its code generation).
package io.realm;

public class RealmObjectSchema {
    RealmObjectSchema() {
    }

    /**
     * No column to add: the in-memory store reads the fields from the model classes.
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        return this;
    }
}
