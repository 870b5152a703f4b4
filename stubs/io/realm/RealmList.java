// Stand-in for Realm (io.realm): the real library cannot run on the JVM (native core needs Android's libc, models need its code generation).
package io.realm;

import java.util.ArrayList;

/**
 * An unmanaged list, as RealmList() makes one: a plain list in memory.
 */
public class RealmList<E> extends ArrayList<E> {
}
