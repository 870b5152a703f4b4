// Stand-in for Realm (io.realm): the real library cannot run on the JVM (native core needs Android's libc, models need its code generation).
package io.realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each configuration holds its own store in memory, empty when built. Stored objects are kept per
 * model class in the order they were added.
 */
public class RealmConfiguration {
    final Map<Class<?>, List<RealmObject>> store = new HashMap<>();

    private RealmConfiguration() {
    }

    List<RealmObject> rows(Class<?> clazz) {
        return store.computeIfAbsent(clazz, c -> new ArrayList<>());
    }

    /**
     * The settings are not kept: a store built empty needs no migration, and nothing here is tied
     * to a thread.
     */
    public static class Builder {
        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder allowWritesOnUiThread(boolean allowWritesOnUiThread) {
            return this;
        }

        public Builder migration(RealmMigration migration) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
