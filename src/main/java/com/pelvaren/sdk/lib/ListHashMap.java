/*
 * Keeps a key-to-value map that also remembers key order: the keys list holds each key once in
 * insertion or chosen order, and the values HashMap does the lookups. Each mutator updates both
 * together. It checks values for presence before touching keys, so the list gains no duplicates.
 * Index-based methods go through keys and then look up values. The keySet, entrySet,
 * iteratorValues and values views come straight from the HashMap and so do not follow the list
 * order.
 */
package com.pelvaren.sdk.lib;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ListHashMap<K, V> {
    /**
     * Ordered list of the map's keys, which must hold exactly the keys of values, each once.
     * Keys() hands out this same list.
     */
    public List<K> keys = new ArrayList();
    public HashMap<K, V> values = null;

    public ListHashMap() {
        this(5);
    }

    /**
     * New keys are computed before putAll, because afterwards every key would already be present.
     * They are inserted as a block at index, while keys already here keep their old position and
     * only get the new value. Example: keys [a,b], list [b,c], index 0 gives [c,a,b].
     */
    public void addAll(int index, ListHashMap<K, V> list) {
        List<K> added = keysNotPresent(list.Keys());
        this.values.putAll(list.values);
        this.keys.addAll(index, added);
    }

    public boolean replace(int index, V value) {
        K k = this.getKey(index);
        return k != null ? this.replace(k, value) : false;
    }

    /**
     * A load factor of 0.85 lets the map fill further before rehashing than the HashMap default of
     * 0.75.
     */
    public ListHashMap(int initialCapacity) {
        this.values = new HashMap(initialCapacity, 0.85F);
    }

    public void addAll(ListHashMap<K, V> list) {
        this.keys.addAll(keysNotPresent(list.Keys()));
        this.values.putAll(list.values);
    }

    private List<K> keysNotPresent(Collection<? extends K> keys) {
        List<K> result = new ArrayList<K>();
        for (K k : keys) {
            if (!this.values.containsKey(k)) {
                result.add(k);
            }
        }
        return result;
    }

    /**
     * Returns a shallow HashMap copy of the values only, so the key order is not carried over.
     */
    @Override
    public HashMap<K, V> clone() {
        return (HashMap)this.values.clone();
    }

    /**
     * Goes through put, so a missing key is appended. The result is true only when the key already
     * mapped to a non-null value.
     */
    public boolean replace(K key, V value) {
        return this.put(key, value) != null;
    }

    public K GetLastKey() {
        return this.keys.size() > 0 ? this.keys.get(this.keys.size() - 1) : null;
    }

    public V GetLastValue() {
        return this.keys.size() > 0 ? this.values.get(this.keys.get(this.keys.size() - 1)) : null;
    }

    public List<K> Keys() {
        return this.keys;
    }

    public boolean add(K key, V value) {
        boolean added = !this.values.containsKey(key);
        this.put(key, value);
        return added;
    }

    public void clear() {
        this.keys.clear();
        this.values.clear();
    }

    public boolean containsKey(K key) {
        return this.values.containsKey(key);
    }

    public boolean containsValue(V value) {
        return this.values.containsValue(value);
    }

    /**
     * The class arguments are not checked against anything. Entries are copied as they are through
     * a raw ListHashMap, keeping the key order.
     */
    public <C_K, C_V> ListHashMap<C_K, C_V> convertMap(Class<C_K> clazz_k, Class<C_V> clazz_v) {
        ListHashMap h = new ListHashMap(this.keys.size());
        h.keys.addAll(this.keys);
        h.values.putAll(this.values);
        return h;
    }

    public Set<Map.Entry<K, V>> entrySet() {
        return this.values.entrySet();
    }

    public V get(K key) {
        return this.values.get(key);
    }

    public V getIndex(int index) {
        return index >= 0 && this.keys.size() > 0 && index < this.keys.size() ? this.values.get(this.keys.get(index)) : null;
    }

    /**
     * Out-of-range indexes, negative ones included, yield null rather than throwing.
     */
    public K getKey(int index) {
        return index >= 0 && this.keys.size() > 0 && index < this.keys.size() ? this.keys.get(index) : null;
    }

    /**
     * An existing key is first taken out of the list, so index counts positions after that
     * removal. Example: keys [a,b,c] with insert(0,c,v) becomes [c,a,b]. An index past the end
     * throws from List.add.
     */
    public void insert(int index, K key, V value) {
        if (this.values.containsKey(key)) {
            this.keys.remove(key);
        }

        this.values.put(key, value);
        this.keys.add(index, key);
    }

    /**
     * Besides giving the answer, this resyncs the list by clearing it when the map is empty.
     */
    public boolean isEmpty() {
        if (this.values.isEmpty()) {
            if (this.keys.size() > 0) {
                this.keys.clear();
            }

            return true;
        } else {
            return false;
        }
    }

    public Iterator<K> iterator() {
        return this.keys.iterator();
    }

    public Iterator<V> iteratorValues() {
        return this.values.values().iterator();
    }

    public Set<K> keySet() {
        return this.values.keySet();
    }

    /**
     * Returns the previous value, or null for a new key, which is appended to the end of the
     * order.
     */
    public V put(K key, V value) {
        if (!this.values.containsKey(key)) {
            this.keys.add(key);
        }

        return this.values.put(key, value);
    }

    public void putAll(Map<? extends K, ? extends V> map) {
        if (map != null && map.size() > 0) {
            this.keys.addAll(keysNotPresent(map.keySet()));
            this.values.putAll(map);
        }

    }

    /**
     * keys.remove scans the list, so removal costs time linear in the number of keys.
     */
    public V remove(K key) {
        if (this.values.containsKey(key)) {
            this.keys.remove(key);
            return this.values.remove(key);
        } else {
            return null;
        }
    }

    public V removeIndex(int index) {
        K key = this.getKey(index);
        return key == null ? null : this.remove(key);
    }

    /**
     * The size comes from the map, which by the invariant equals the list length.
     */
    public int size() {
        return this.values.size();
    }

    public Collection<V> values() {
        return this.values.values();
    }
}
