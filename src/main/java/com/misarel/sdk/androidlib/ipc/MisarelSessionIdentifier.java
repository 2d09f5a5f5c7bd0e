/*
 * Identifies a session by a tagged long: a type identifier string saying what kind of number it
 * holds, plus the number itself. The two factories set both fields, and Jackson can also fill them
 * through the annotated private fields, so a received instance may carry a null value or a tag
 * that matches no Type. Only the serial-number kind has accessors, and each checks both the tag
 * and the value before returning it.
 */
package com.misarel.sdk.androidlib.ipc;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.misarel.mx.java.EnumOps;
import com.misarel.mx.java.ObjectOps;
import com.misarel.mx.java.debugUtil.ToStringBuilder;
import com.misarel.mx.java.exceptions.InvalidOperationException;
import com.misarel.mx.java.interfaces.IReadableTable;

@ObjectOps.CompareWithEqualsMethod
public final class MisarelSessionIdentifier {
	/* # Static */

	public static MisarelSessionIdentifier newFromSerialNumber(long serialNumber) {
		final MisarelSessionIdentifier instance = new MisarelSessionIdentifier();
		// The tag stored is the enum constant's name, because Type's no-argument constructor
		// copies name(); for example SERIAL_NUMBER stores "SERIAL_NUMBER".
		instance.typeIdentifier = Type.SERIAL_NUMBER.getIdentifier();
		instance.value = serialNumber;

		return instance;
	}

	public static MisarelSessionIdentifier newFromStartupTimestampInMillis(long startupTimestampInMillis) {
		final MisarelSessionIdentifier instance = new MisarelSessionIdentifier();
		instance.typeIdentifier = Type.STARTUP_TIMESTAMP_IN_MILLIS.getIdentifier();
		instance.value = startupTimestampInMillis;

		return instance;
	}


	/* # Properties */

	@JsonProperty
	private String typeIdentifier;

	/**
	 * Boxed so that a deserialized instance with no value reads as null rather than zero, which
	 * isValidSerialNumber tests for.
	 */
	@JsonProperty
	private Long value;


	/* # Methods */

	public boolean isValidSerialNumber() {
		// Both checks are needed: an identifier built from a startup timestamp has a non-null
		// value but the wrong tag, so it is rejected here.
		return this.value != null &&
		       Type.fromIdentifier(this.typeIdentifier) == Type.SERIAL_NUMBER;
	}

	public long getSerialNumberValue() {
		if (!this.isValidSerialNumber())
			throw new InvalidOperationException("Not a valid serial number. " +
					"(HINT: Check with 'isValidSerialNumber()'.)");

		// Unboxing cannot throw here because the check above already confirmed that value is
		// non-null.
		return this.value;
	}

	@Nullable
	public Long tryGetSerialNumberValue() {
		return this.isValidSerialNumber()? this.value : null;
	}


	/* # Equality comparison */

	@Override
	public boolean equals(@Nullable Object obj) {
		if (!(obj instanceof MisarelSessionIdentifier)) return false;

		final MisarelSessionIdentifier _obj = (MisarelSessionIdentifier)obj;

		if (!ObjectOps.genericEquals(this.typeIdentifier, _obj.typeIdentifier))
			return false;

		if (!ObjectOps.genericEquals(this.value, _obj.value))
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so identifiers that are equal always share a hash
		// code.
		return ObjectOps.computeHashCodeFor(this.typeIdentifier, this.value);
	}


	/* # String conversion */

	@NonNull
	@Override
	public String toString() {
		return new ToStringBuilder().setRepresentedClass(MisarelSessionIdentifier.class)
		                            .appendProperty("typeIdentifier", this.typeIdentifier)
		                            .appendProperty("value", this.value)
		                            .toString();
	}


	/* # Nested types */

	private enum Type {
		/* # Members */

		SERIAL_NUMBER,
		STARTUP_TIMESTAMP_IN_MILLIS;


		/* # Static */

		private static final
		IReadableTable<String, Type> lookupByIdentifier =
				EnumOps.generateReadonlyLookupTableFor(Type.class, t -> t.identifier);


		/* # Properties */

		private final String identifier;


		/* # Initialization */

		Type() {
			this.identifier = name();
		}

		Type(String identifier) {
			this.identifier = identifier;
		}


		/* # Methods */

		public String getIdentifier() {
			return this.identifier;
		}

		public static Type fromIdentifier(String identifier) {
			return Type.lookupByIdentifier.get(identifier);
		}
	}
}
