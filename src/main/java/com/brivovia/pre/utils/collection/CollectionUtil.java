package com.brivovia.pre.utils.collection;

import android.os.Bundle;

import com.brivovia.pre.utils.base.Check;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Some utility methods for collection.
 */
public class CollectionUtil {

    /**
     * Build a string from a bundle object.
     * @return "" for a null bundle, otherwise "{key:value, ...}"; the result wont be null.
     */
    public static String buildString(Bundle state) {
        if (state == null) {
            return "";
        }

        Set<String> keySet = state.keySet();

        StringBuilder builder = new StringBuilder();
        builder.append("{");

        boolean first = true;
        for (String key : keySet) {
            if (!first) {
                builder.append(", ");
            }

            // Bundle.getString yields null for values that are not strings, so those show as
            // "null". An empty bundle gives "{}", while the map version gives "" for an empty map.
            String value = state.getString(key);
            builder.append(key).append(":").append(value);
            first = false;
        }

        builder.append("}");

        return builder.toString();
    }

    /**
     * Build a string from a map.
     * @return "" for a null or empty map, otherwise "{key:value, ...}".
     */
    public static <K, V> String buildString(Map<K, V> map) {
        if (map == null || map.isEmpty()) {
            return "";
        }

        Set<K> keySet = map.keySet();

        StringBuilder builder = new StringBuilder();
        builder.append("{");

        boolean first = true;
        for (K key : keySet) {
            if (!first) {
                builder.append(", ");
            }

            V value = map.get(key);
            builder.append(key).append(":").append(value);
            first = false;
        }

        builder.append("}");

        return builder.toString();
    }

    /**
     * @param arr the object array
     * @param object the search object
     * @param <T> the type of object
     * @return true means the specified obj in arr
     */
    public static <T> boolean contains(T[] arr, T object) {
        boolean result = false;

        // A null arr throws. A null object matches only a null element, and other elements are
        // compared with equals.
        for (T t : arr) {
            if (t == null) {
                if (object == null) {
                    result = true;
                    break;
                }
            } else if (object != null) {
                if (t.equals(object)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    public static <T> int copyIf(Collection<? super T> dest, Collection<? extends T> src, Predicate<T> predicate) {
        int count = 0;
        for (T val : src) {
            // count grows for every match even if dest.add rejects the item, as a set does with
            // duplicates.
            if (predicate.test(val)) {
                dest.add(val);
                ++count;
            }
        }
        return count;
    }

    public static <K, V> Map<K, V> createHash() {
        return new HashMap<K, V>();
    }

    public static <K, V> Map<K, V> createLinkedHash() {
        return new LinkedHashMap<K, V>();
    }

    /**
     * The returned map still has to be synchronized on by hand while it is being iterated.
     */
    public static <K, V> Map<K, V> createSyncHash() {
        return Collections.synchronizedMap(createHash());
    }

    public static <K, V> Map<K, V> createSyncLinkedHash() {
        return Collections.synchronizedMap(createLinkedHash());
    }

    public static <T> List<T> ensureNotNull(List<T> list) {
        // The empty list returned for null is immutable, so callers must not add to it.
        return (list == null ? Collections.<T>emptyList() : list);
    }

    /**
     * Returns null when nothing matches. A matching null element also returns null.
     */
    public static<T> T findIf(Collection<? extends T> col, Predicate<T> predicate) {
        for (T item : col) {
            if (predicate.test(item)) {
                return item;
            }
        }
        return null;
    }

    public static <K, V> V get(Map<K, V> map, K key, V defVal) {
        // A key that is mapped to null also returns defVal.
        V result = map.get(key);
        return result != null ? result : defVal;
    }

    /**
     * @return if host is empty then return null.
     */
    public static <E> E head(List<E> host) {
        // A null first element cannot be told apart from an empty or null list.
        E head = null;
        if (host != null && !host.isEmpty()) {
            if (host instanceof LinkedList) {
                head = ((LinkedList<E>)host).getFirst();
            } else {
                head = host.get(0);
            }
        }
        return head;
    }

    /**
     * @return if collection is empty then return null.
     */
    public static <E> E headOf(Collection<E> collection) {
        E head = null;
        if (collection != null && !collection.isEmpty()) {
            if (collection instanceof List) {
                head = head((List<E>)collection);
            } else {
                // For a collection that is not a list, "first" follows that collection's iteration
                // order.
                head = collection.iterator().next();
            }
        }
        return head;
    }

    public static boolean isEmpty(int[] array) {
        return (array == null || array.length == 0);
    }

    public static boolean isEmpty(Collection<?> collection) {
        return (collection == null || collection.isEmpty());
    }

    public static <K, V> boolean isEmpty(Map<K, V> map) {
        return (map == null || map.isEmpty());
    }

    public static <T> boolean isEmpty(T[] array) {
        return (array == null || array.length == 0);
    }


    public static <T> int joinUnique(List<T> host, List<T> list) {
        if (host == null) {
            return 0;
        }
        if (isEmpty(list)) {
            return host.size();
        }
        // Only items already in host are skipped. Duplicates within list itself are all added,
        // because the check never looks at the items collected in copy.
        List<T> copy = new ArrayList<T>(list.size());
        for (T item : list) {
            if (host.indexOf(item) >= 0) {
                continue;
            }
            copy.add(item);
        }
        host.addAll(copy);
        return host.size();
    }

    public static <E> List<E> list(E[] elements) {
        List<E> result = new ArrayList<E>();
        if (elements == null) {
            return result;
        }
        for (E e : elements) {
            result.add(e);
        }
        return result;
    }

    public static <T> Set<T> newConcurrentHashSet() {
        // The set does not accept null elements, because ConcurrentHashMap forbids null keys.
        return Collections.newSetFromMap(new ConcurrentHashMap<T, Boolean>());
    }

    public static <K, V> Map<K, V> newHashMap(K key, V value) {
        Map<K, V> result = CollectionUtil.createHash();
        result.put(key, value);
        return result;
    }

    @SafeVarargs
    public static <T> Map<T, T> newHashMap(T ... keyValues) {
        // The arguments alternate key, value. For example, ("a","1","b","2") gives {a=1, b=2}. An
        // odd count throws, and a repeated key keeps its last value.
        if (keyValues == null || keyValues.length % 2 != 0) {
            throw new IllegalArgumentException("KeyValues is null or with a wrong length");
        }

        Map<T, T> result = new HashMap<T, T>();
        int size = keyValues.length / 2;
        for (int i = 0; i < size; i++) {
            final int keyIndex = 2 * i;
            T key = keyValues[keyIndex];
            T value = keyValues[keyIndex + 1];
            result.put(key, value);
        }

        return result;
    }

    public static <T> Set<T> newWeakHashSet() {
        // An element disappears from the set once it is only weakly reachable.
        return Collections.newSetFromMap(new WeakHashMap<T, Boolean>());
    }

    /**
     * Remove the items that are matched the 'predicate' from the host linked list.
     *
     * @param host is a LinkedList
     * @param removed stores the removed items from the host
     * @param predicate is used for confirming the filtering items.
     * @return the number of removed items.
     */
    public static<T> int removeCopyIf(LinkedList<T> host, Collection<T> removed, Predicate<T> predicate) {
        int count = 0;
        if (host != null && !host.isEmpty() && predicate != null) {
            // The iterator's remove is used so that LinkedList nodes are unlinked during the walk
            // without a second pass.
            Iterator<T> it = host.iterator();
            while (it.hasNext()) {
                T item = it.next();
                if (predicate.test(item)) {
                    ++count;
                    it.remove();
                    if (removed != null) {
                        removed.add(item);
                    }
                }
            }
        }
        return count;
    }

    public static<T> int removeCopyIfImpl(List<T> host, Collection<T> removed, Predicate<T> predicate) {
        int count = 0;
        if (host != null && !host.isEmpty() && predicate != null) {
            // Compacts the list in place. begin counts the items kept, and writeIt trails readIt
            // so each kept item is written to the next free slot. For example, [a,X,c] with only X
            // matching becomes [a,c,c] here and is then cut to [a,c], giving a count of 1.
            int begin = 0;

            ListIterator<T> readIt = host.listIterator();
            ListIterator<T> writeIt = host.listIterator();

            while (readIt.hasNext()) {
                T item = readIt.next();
                if (!predicate.test(item)) {
                    writeIt.next();
                    // set only replaces an element and does not change the size, so readIt stays
                    // valid while the list is rewritten.
                    writeIt.set(item);
                    ++begin;
                } else if (removed != null) {
                    removed.add(item);
                }
            }

            // The slots after begin hold stale copies or removed items, so the tail is cleared in
            // one range operation.
            final int size = host.size();
            if (begin != size) {
                host.subList(begin, size).clear();
            }
            count = size - begin;
        }
        return count;
    }

    /**
     * Remove the items that are matched the 'predicate' from the host list.
     *
     * @param host for removing items.
     * @param removed stores the removed items from the host
     * @param predicate is used for confirming the filtering items.
     * @return the number of removed items.
     */
    public static<T> int removeCopyIf(List<T> host, Collection<T> removed, Predicate<T> predicate) {
        if (host instanceof LinkedList) {
            // LinkedList is sent to the iterator-removal version, and every other list goes
            // through the compaction in removeCopyIfImpl.
            return removeCopyIf((LinkedList)host, removed, predicate);
        }
        return removeCopyIfImpl(host, removed, predicate);
    }

    /**
     * Remove the items that are matched the 'predicate' from the host array list.
     *
     * @param host for removing items.
     * @param predicate is used for confirming the filtering items.
     * @return the number of removed items.
     */
    public static<T> int removeIf(ArrayList<T> host, Predicate<T> predicate) {
        return removeCopyIfImpl(host, null, predicate);
    }

    /**
     * Remove the items that are matched the {@code predicate} from the host linked list.
     *
     * @param host for removing items.
     * @param predicate is used for confirming the filtering items.
     * @return the number of removed items.
     */
    public static<T> int removeIf(LinkedList<T> host, Predicate<T> predicate) {
        return removeCopyIf(host, null, predicate);
    }

    /**
     * Remove the items that are matched the {@code predicate} from the host list.
     *
     * @param host for removing items.
     * @param predicate is used for confirming the filtering items.
     * @return the number of removed items.
     */
    public static<T> int removeIf(List<T> host, Predicate<T> predicate) {
        if (host instanceof LinkedList) {
            return removeIf((LinkedList<T>)host, predicate);
        }
        return removeCopyIf(host, null, predicate);
    }

    public static void removeRange(List<?> src, int from, int to) {
        if (src == null) {
            Check.d(false);
            return;
        }

        // Only the outer bounds are checked here. If from is greater than to, subList throws.
        if (from < 0 || to > src.size()) {
            Check.d(false, "Invalid index, start:" + from + ", end:" + to);
            return;
        }

        src.subList(from, to).clear();
    }

    public static <T> List<T> removeRangeTo(List<T> src, int from, int to, List<T> dest) {
        if (src == null) {
            Check.d(false);
            return dest;
        }

        if (from < 0 || to > src.size()) {
            Check.d(false, "Invalid index, start:" + from + ", end:" + to);
            return dest;
        }

        // sub is a view of src. It is copied into dest before it is cleared, and clearing it
        // removes the range from src. dest must not be null when the range is valid.
        List<T> sub = src.subList(from, to);

        dest.addAll(sub);

        sub.clear(); // clear the original

        return dest;
    }

    /**
     * @return null if host is empty.
     */
    public static <E> E tail(List<E> host) {
        // A null last element cannot be told apart from an empty or null list.
        E tail = null;
        if (host != null && !host.isEmpty()) {
            if (host instanceof LinkedList) {
                tail = ((LinkedList<E>)host).getLast();
            } else {
                tail = host.get(host.size() - 1);
            }
        }
        return tail;
    }

    public interface MapKeyGenerator<K, V> {
        K getKey(V v);
    }

    public interface MapVisitor<K, V> {
        void walk(K key, V val);
    }

    public interface MayStopMapVisitor<K, V> {
        boolean walk(K key, V val);
    }

    public interface Predicate<T> {
        /**
         * Check some conditions for validating the 't' whether or not meet some conditions.
         *
         * @param t is the instance of type T.
         * @return whether 't' meets the conditions.
         */
        boolean test(T t);
    }

    public static <K, V> Map<K, V> toMap(Collection<V> src, MapKeyGenerator<K, V> generator) {
        Map<K, V> result = createHash();
        if (isEmpty(src)) {
            return result;
        }

        // When two values generate the same key, the later one replaces the earlier. A null or
        // empty src gives an empty mutable map.
        for (V x : src) {
            K key = generator.getKey(x);
            result.put(key, x);
        }

        return result;
    }

    /**
     * For updating the {@code old} with {@code update}
     *
     * Caution: 1.Both old and update collection must use the same comparator
     *          2.The comparator wont null!
     * @param old is the original list---will be changed after invoking this method.
     * @param update is used for updating the old list
     * @param comparator the comparator instance for comparing two items, its value wont be null
     * @param <T> is a class type.
     */
    public static<T> void update(List<T> old, List<T> update, Comparator<T> comparator) {
        // Merges two lists that are both sorted by the comparator. When items compare equal, the
        // item from update replaces the old one. For example, old [1,3,5] and update [3,4] become
        // [1,3,4,5], and that 3 is the one from update. An empty update leaves old untouched.
        if (update.isEmpty()) {
            return;
        }

        int cur = 0;
        int nUpdate = 0;
        int nOld = old.size();
        int nUpte = update.size();

        List<T> tmp = new ArrayList<T>(nOld + nUpte);
        while (true) {
            // Once one side is used up, the rest of the other side is appended in order and the
            // loop ends.
            if (cur == nOld) {
                tmp.addAll(tmp.size(), update.subList(nUpdate, nUpte));
                break;
            }

            if (nUpdate == nUpte) {
                tmp.addAll(tmp.size(), old.subList(cur, nOld));
                break;
            }

            T x = old.get(cur);
            T y = update.get(nUpdate);

            int r = comparator.compare(x, y);
            if (r < 0) {
                tmp.add(x);
                ++cur;
            } else if (r > 0) {
                tmp.add(y);
                ++nUpdate;
            } else {
                tmp.add(y);
                ++cur;
                ++nUpdate;
            }
        }
        old.clear();
        old.addAll(tmp);
    }

    /**
     * Visitor walks the map
     */
    public static<K, V> void visit(Map<K, V> src, MapVisitor<K, V> visitor) {
        Set<Map.Entry<K, V>> set = src.entrySet();
        for (Map.Entry<K, V> en : set) {
            visitor.walk(en.getKey(), en.getValue());
        }
    }

    public static <K, V> void visit(Map<K, V> src, MayStopMapVisitor<K, V> visitor) {
        Set<Map.Entry<K, V>> set = src.entrySet();
        for (Map.Entry<K, V> en : set) {
            // Returning true from walk stops the walk.
            if (visitor.walk(en.getKey(), en.getValue())) {
                break;
            }
        }
    }

    public static <K> Set<K> ensureNotNull(Set<K> set) {
        Set<K> result = set;
        if (set == null) {
            // The empty set substituted for null is immutable.
            result = Collections.emptySet();
        }
        return result;
    }

    public static <K, V> Map<K, V> ensureNotNull(Map<K, V> map) {
        Map<K, V> result = map;
        if (map == null) {
            // The empty map substituted for null is immutable.
            result = Collections.emptyMap();
        }
        return result;
    }

    private CollectionUtil() {
        // Disabled
    }

}
