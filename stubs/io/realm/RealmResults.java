// Stand-in for Realm (io.realm): the real library cannot run on the JVM (native core needs Android's libc, models need its code generation).
package io.realm;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;

/**
 * Live like Realm's results: every read runs the query again, so writes made since findAll show.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final RealmQuery<E> query;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    @Override
    public E get(int location) {
        return query.evaluate().get(location);
    }

    @Override
    public int size() {
        return query.evaluate().size();
    }

    /**
     * Walks the objects matched when the walk starts, so deleting during it skips none.
     */
    @Override
    public Iterator<E> iterator() {
        return query.evaluate().iterator();
    }

    public boolean deleteAllFromRealm() {
        List<E> rows = query.evaluate();
        for (E row : rows) {
            row.deleteFromRealm();
        }
        return !rows.isEmpty();
    }
}
