// Stand-in for Realm (io.realm): the real library cannot run on the JVM (native core needs Android's libc, models need its code generation).
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

/**
 * Conditions on fields named as in the model class. A null field matches equalTo(null) only, and
 * no range condition.
 */
public class RealmQuery<E extends RealmObject> {
    private final RealmConfiguration configuration;
    private final Class<E> clazz;
    private final List<Predicate<Object>> conditions = new ArrayList<>();
    private Comparator<Object> order;

    RealmQuery(RealmConfiguration configuration, Class<E> clazz) {
        this.configuration = configuration;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, v -> equal(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, v -> equal(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Date value) {
        return add(fieldName, v -> equal(v, value));
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, Date value) {
        return add(fieldName, v -> v != null && value != null && compare(v, value) >= 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, Date value) {
        return add(fieldName, v -> v != null && value != null && compare(v, value) <= 0);
    }

    /**
     * Nulls come first in ascending order; equal values keep the order they were stored in.
     */
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        Field field = Realm.field(clazz, fieldName);
        Comparator<Object> ascending = Comparator.comparing(row -> Realm.get(field, row),
                Comparator.nullsFirst(RealmQuery::compare));
        order = sortOrder == Sort.DESCENDING ? ascending.reversed() : ascending;
        return this;
    }

    public E findFirst() {
        List<E> rows = evaluate();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    /**
     * Runs on any thread, whereas Realm queries must stay on the thread of their Realm instance.
     */
    List<E> evaluate() {
        List<E> rows = new ArrayList<>();
        synchronized (configuration) {
            for (RealmObject row : configuration.rows(clazz)) {
                if (conditions.stream().allMatch(condition -> condition.test(row))) {
                    rows.add(clazz.cast(row));
                }
            }
        }
        if (order != null) {
            rows.sort(order);
        }
        return rows;
    }

    /**
     * Only the field's name is checked when a condition is added. A value of a clashing type, such
     * as an Integer against a String field, fails later in compare with ClassCastException,
     * whereas Realm rejects the mismatch at once with IllegalArgumentException.
     */
    private RealmQuery<E> add(String fieldName, Predicate<Object> test) {
        Field field = Realm.field(clazz, fieldName);
        conditions.add(row -> test.test(Realm.get(field, row)));
        return this;
    }

    private static boolean equal(Object a, Object b) {
        return a == null || b == null ? a == b : compare(a, b) == 0;
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            boolean integral = !(a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float);
            return integral ? Long.compare(((Number) a).longValue(), ((Number) b).longValue())
                    : Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }
}
