/*
 * Keeps subscription entries in a concurrent map keyed by id, with a cached MD5 checksum of the
 * subscribed ids that is dropped on changes that can alter that set. A version counter is bumped
 * with each drop, so checksum can discard a result computed while the map was changing. The map
 * also records whether any entry not flagged as a DAS message has been added since it was last
 * emptied.
 */
package com.pridaria.messaging.util.ss;

import com.pridaria.util.Base64t;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 
 * Thread safe map of subscription entries keyed by id, with a cached checksum of the subscribed ids.
 * 
 * @param <T> entry implements ISubscriptionEntry interface
 */
public class SubscriptionMap<T extends ISubscriptionEntry> extends ConcurrentHashMap<Integer, T> {
	protected volatile String mChecksum = null;
	protected volatile boolean mConversionPossible = false;
	private final AtomicInteger mChecksumVersion = new AtomicInteger();

	@Override
	public T put(Integer key, T value) {
		final T ret = super.put(key, value);
		// Only a change in subscribed state for this key drops the cache. Replacing one subscribed
		// entry with another keeps the checksum, while adding a new subscribed key (ret is null)
		// drops it.
		if (value.isSubscribed() != (ret != null && ret.isSubscribed())) {
			mChecksumVersion.incrementAndGet();
			mChecksum = null;
		}
		// Once true, the flag stays true until remove or clear leaves the map empty.
		if (!mConversionPossible) {
			mConversionPossible = !value.isDasMessage();
		}
		return ret;
	}

	@Override
	public void putAll(Map<? extends Integer, ? extends T> map) {
		super.putAll(map);
		mChecksumVersion.incrementAndGet();
		mChecksum = null;
		if (!mConversionPossible) {
			for (final T value : map.values()) {
				if (!value.isDasMessage()) {
					mConversionPossible = true;
					break;
				}
			}
		}
	}

	@Override
	public void clear() {
		super.clear();
		mChecksumVersion.incrementAndGet();
		mChecksum = null;
		mConversionPossible = false;
	}

	@Override
	public T remove(Object key) {
		final T ret = super.remove(key);
		if (ret != null && ret.isSubscribed()) {
			mChecksumVersion.incrementAndGet();
			mChecksum = null;
		}
		// Reset whenever the map ends up empty, even if the key was not present.
		if (this.size() == 0) {
			mConversionPossible = false;
		}
		return ret;
	}

	@Override
	public boolean remove(Object key, Object value) {
		final boolean ret = super.remove(key, value);
		if (ret) {
			mChecksumVersion.incrementAndGet();
			mChecksum = null;
		}
		if (this.size() == 0) {
			mConversionPossible = false;
		}
		return ret;
	}

	public T put(T value) {
		return put(Integer.valueOf(value.getKey()), value);
	}

	public T remove(T value) {
		return remove(Integer.valueOf(value.getKey()));
	}

	public String checksum() {
		if (mChecksum == null) {
			// The version is read before hashing. If a writer bumps it meanwhile, the stored value
			// is dropped again so the next call recomputes, though this call still returns what it
			// computed.
			final int version = mChecksumVersion.get();
			String ret = "";
			if (size() > 0) {
				try {
					final MessageDigest md5 = MessageDigest.getInstance("MD5");
					// Ids are sorted ascending and only subscribed ones are joined with commas, so
					// subscribed ids 7 and 3 are hashed as the text "3,7" and the digest is
					// Base64t-encoded.
					final SortedSet<Integer> ids = new TreeSet<Integer>(keySet());
					final StringBuilder sb = new StringBuilder();

					boolean first = true;
					for (final int id : ids) {
						final ISubscriptionEntry entry = get(id);
						if (entry != null && entry.isSubscribed()) {
							if (!first) {
								sb.append(',');
							}
							first = false;
							sb.append(id);
						}
					}
					final byte[] bts = md5.digest(sb.toString().getBytes(StandardCharsets.UTF_8));
					ret = new String(Base64t.encode(bts));
				}
				catch (Exception e) {
					// do nothing
				}
			}
			mChecksum = ret;
			if (mChecksumVersion.get() != version) {
				mChecksum = null;
			}
			return ret;
		}
		return mChecksum;
	}

	public boolean isConversionPossible() {
		return mConversionPossible;
	}

}
