/*
 * Holds a key, a display text and an optional id, and identifies the entry by its key alone.
 * equals compares keys, hashCode hashes the key and toString returns the raw key, so two entries
 * with the same key but different texts count as one in sets and maps.
 */
package nl.galsara.estec.isoc.pgt.utils;

import java.io.Serializable;

/**
 * A keyed entry with a display text and an optional id. Equality is based on the key only.
 */

public class Reference implements Serializable, Cloneable {

	protected String key;
	protected String guiText;
	protected String id;

	public Reference(String key, String guiText) {
		this.key = key;
		this.guiText = guiText;
	}

	public Reference(String key, String guiText, String id) {
		this.key = key;
		this.guiText = guiText;
		this.id = id;
	}

	/**
	 * Returns an empty string instead of null, as getKey and getId also do, so callers need no
	 * null check.
	 */
	public String getGuiText() {
		if (this.guiText == null)
			return "";
		return this.guiText;
	}

	public String getKey() {
		if (this.key == null)
			return "";
		return this.key;
	}

	public String getId() {
		if (this.id == null)
			return "";
		return this.id;
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = true;
		if (obj != this) {
			if (obj == null || !(obj instanceof Reference))
				result = false;
			else {
				Reference r = (Reference) obj;
				result = this.key.equals(r.key);
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		return getKey().hashCode();
	}

	@Override
	public Object clone() {
		Reference o = null;
		try {
			o = (Reference) super.clone();
			o.key = this.key;
			o.guiText = this.guiText;
			o.id = this.id;

		} catch (CloneNotSupportedException e) {
		}

		return o;
	}

	@Override
	public String toString() {
		return this.key;

	}
}
