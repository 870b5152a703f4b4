// Stand-in for Realm (io.realm): the real library cannot run on the JVM (native core needs Android's libc, models need its code generation).
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
