/*
 * Wraps one string value as a JSON-serializable key that compares, hashes and prints by that value
 * alone. The public no-argument constructor lets Jackson create an instance and fill the annotated
 * private field, while code builds keys through withValue.
 */
package com.misarel.sdk.androidlib.ipc;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.misarel.mx.java.ObjectOps;
import com.misarel.mx.java.debugUtil.ToStringBuilder;

@ObjectOps.CompareWithEqualsMethod
public final class MisarelIpcKey {
	/* # Properties */

	@JsonProperty
	private String value;


	/* # Initialization */

	public MisarelIpcKey() { }

	private MisarelIpcKey(String value) {
		this.value = value;
	}

	public static MisarelIpcKey withValue(String value) {
		return new MisarelIpcKey(value);
	}


	/* # Methods */

	public String getValue() {
		return this.value;
	}


	/* # Equality comparison */

	@Override
	public boolean equals(@Nullable Object obj) {
		// Equal only to another MisarelIpcKey with an equal value; subclasses are impossible because
		// the class is final.
		return obj instanceof MisarelIpcKey &&
		       ObjectOps.genericEquals(this.value, ((MisarelIpcKey)obj).value);
	}

	@Override
	public int hashCode() {
		// Hashes only the value, the same field equals compares, so two keys that are equal always
		// give the same hash code.
		return ObjectOps.computeHashCodeFor(value);
	}


	/* # String conversion */

	@NonNull
	@Override
	public String toString() {
		return new ToStringBuilder().setRepresentedClass(MisarelIpcKey.class)
		                            .appendProperty("value", this.value)
		                            .toString();
	}
}
