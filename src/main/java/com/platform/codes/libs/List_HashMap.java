/*
 * Pairs a HashMap with an ArrayList of keys so entries can be looked up by key or by position in
 * first-insertion order. Every adding method appends to the list only keys the map lacks, which
 * keeps the list free of duplicates, and removals update both structures. Size is read from the
 * map, while positional access and iterator go through the list.
 */
package com.platform.codes.libs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class List_HashMap<K, V> {
	private List<K> keyList;
	private HashMap<K, V> valueMap;
	
	public List_HashMap() {
		this(5);
	}
	
	public List_HashMap(int initialCapacity) {
		keyList = new ArrayList<K>();
		valueMap = new HashMap<K, V>(initialCapacity, 0.85f);
	}
	
	public K GetLastKey() {
		if (keyList.size() > 0) {
			return keyList.get(keyList.size() - 1);
		}
		return null;
	}
	
	public V GetLastValue() {
		if (keyList.size() > 0) {
			return valueMap.get(keyList.get(keyList.size() - 1));
		}
		return null;
	}
	
	public List<K> Keys() {
		return keyList;
	}
	
	public boolean add(K key, V data) {
		// Checked before put, since afterwards the key is always present; true means it was new
		// and was appended.
		boolean added = !valueMap.containsKey(key);
		put(key, data);
		return added;
	}
	
	public void addAll(int index, List_HashMap<K, V> valuesMap) {
		// New keys must be found before putAll, because after the merge every key counts as
		// present; keys already held keep their place but take the other map's value.
		List<K> newKeys = keysNotPresent(valuesMap.Keys());
		this.valueMap.putAll(valuesMap.valueMap);
		this.keyList.addAll(index, newKeys);
	}
	
	public void addAll(List_HashMap<K, V> valuesMap) {
		List<K> newKeys = keysNotPresent(valuesMap.Keys());
		this.valueMap.putAll(valuesMap.valueMap);
		this.keyList.addAll(newKeys);
	}
	
	private List<K> keysNotPresent(Collection<? extends K> keys) {
		List<K> result = new ArrayList<K>();
		for (K key : keys) {
			if (!valueMap.containsKey(key)) {
				result.add(key);
			}
		}
		return result;
	}
	
	public void clear() {
		keyList.clear();
		valueMap.clear();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public HashMap<K, V> clone() {
		return (HashMap<K, V>)valueMap.clone();
	}
	
	public boolean containsKey(K key) {
		return valueMap.containsKey(key);
	}
	
	public boolean containsValue(V value) {
		return valueMap.containsValue(value);
	}
	
	public <C_K, C_V> List_HashMap<C_K, C_V> convertMap(Class<C_K> cls, Class<C_V> cls2) {
		List_HashMap<C_K, C_V> list = new List_HashMap<C_K, C_V>(keyList.size());
		list.keyList.addAll((List<C_K>)keyList);
		list.valueMap.putAll((Map<? extends C_K, ? extends C_V>)valueMap);
		return list;
	}
	
	public Set<java.util.Map.Entry<K, V>> entrySet() {
		return valueMap.entrySet();
	}
	
	public V get(K key) {
		return valueMap.get(key);
	}
	
	/**
	 * Negative or too large indexes give null instead of throwing.
	 */
	public V getIndex(int index) {
		if (index >= 0 && keyList.size() > 0) {
			if (index < keyList.size()) {
				return valueMap.get(keyList.get(index));
			}
		}
		return null;
	}
	
	public K getKey(int index) {
		if (index >= 0 && keyList.size() > 0) {
			if (index < keyList.size()) {
				return keyList.get(index);
			}
		}
		return null;
	}
	
	/**
	 * With keys [a, b, c], insert(0, c, v) removes c to give [a, b] and adds it at 0, giving [c,
	 * a, b]; the index applies to the list after that removal, and ArrayList.add throws for an
	 * index above its size.
	 */
	public void insert(int index, K key, V value) {
		if (valueMap.containsKey(key)) {
			keyList.remove(key);
		}
		valueMap.put(key, value);
		keyList.add(index, key);
	} 
	
	/**
	 * An empty map also clears the key list, so this check can change state.
	 */
	public boolean isEmpty() {
		if (valueMap.isEmpty()) {
			if (keyList.size() > 0) {
				keyList.clear();
			}
			return true;
		}
		return false;
	}
	
	public Iterator<K> iterator() {
		return keyList.iterator();
	}
	
	public Iterator<V> iteratorValues() {
		return valueMap.values().iterator();
	}
	
	public Set<K> keySet() {
		return valueMap.keySet();
	}
	
	/**
	 * An overwritten key keeps its position; only a first insertion appends it.
	 */
	public V put(K key, V data) {
		if (!valueMap.containsKey(key)) {
			keyList.add(key);
		}
		return valueMap.put(key, data);
	}
	
	public void putAll(Map<? extends K, ? extends V> valuesMap) {
		if (valuesMap != null && valuesMap.size() > 0) {
			List<K> newKeys = keysNotPresent(valuesMap.keySet());
			valueMap.putAll(valuesMap);
			keyList.addAll(newKeys);
		}
	}
	
	public V remove(K key) {
		if (valueMap.containsKey(key)) {
			keyList.remove(key);
			return valueMap.remove(key);
		}
		return null;
	}
	
	public V removeIndex(int index) {
		K key = getKey(index);
		if (key != null) {
			return remove(key);
		}
		return null;
	}
	
	public boolean replace(int index, V newData) {
		K key = getKey(index);
		if (key != null) {
			return replace(key, newData);
		}
		return false;
	}
	
	public boolean replace(K key, V newData) {
		// True only when the key already mapped to a non-null value; an absent key is appended by
		// put and false is returned.
		return put(key, newData) != null;
	}
	
	public int size() {
		return valueMap.size();
	}
	
	public Collection<V> values() {
		return valueMap.values();
	}
}
