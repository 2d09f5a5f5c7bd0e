package com.misarel.sdk.androidlib.ipc;

import android.content.Intent;

import androidx.annotation.CallSuper;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * This provides a mechanism for separating a single group of IPC-communicated entities
 * efficiently between a "primary" serialized object and an extended number of "secondary"
 * serialized objects, so that large data components (e.g. a bitmap) may be separated from smaller
 * primary data components (e.g. a few metadata fields.)
 */
public interface MisarelIpcIntentSerializable {
	/* # Nested types */

	final class SerializationException extends RuntimeException {
		/**
		 * Unchecked wrapper, so callers are not forced to handle Jackson's checked exception.
		 */
		public SerializationException(Exception cause) {
			super(cause);
		}
	}

	final class DeserializationException extends RuntimeException {
		public DeserializationException(Exception cause) {
			super(cause);
		}
	}


	/**
	 * Writes each secondary component as its own Intent extra under key + keyPostfix. An empty
	 * postfix would overwrite the primary JSON stored under the bare key.
	 */
	interface SerializedComponentHandler {
		static SerializedComponentHandler newForIntent(final Intent subject, final String key) {
			return new SerializedComponentHandler() {
				@Override
				public void onSerialized(String keyPostfix, String componentAsString) {
					subject.putExtra(key + keyPostfix, componentAsString);
				}

				@Override
				public void onSerialized(String keyPostfix, byte[] componentAsByteArray) {
					subject.putExtra(key + keyPostfix, componentAsByteArray);
				}

				@Override
				public void clear(String keyPostfix) {
					subject.removeExtra(key + keyPostfix);
				}
			};
		}


		void onSerialized(String keyPostfix, String componentAsString);

		void onSerialized(String keyPostfix, byte[] componentAsByteArray);


		void clear(String keyPostfix);
	}


	/**
	 * Called only after both the primary JSON and all components have been read.
	 */
	interface DeserializationResultHandler<T extends MisarelIpcIntentSerializable> {
		void onSuccessful(T deserializedObject);
	}



	/* # Properties */

	// Used by the serialization/deserialization methods.
	ObjectMapper jsonObjectMapper =
			new ObjectMapper().setSerializationInclusion(JsonInclude.Include.NON_EMPTY)
			                  .configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false)
			                  .configure(SerializationFeature.WRITE_EMPTY_JSON_ARRAYS, false)
			                  .configure(SerializationFeature.WRITE_NULL_MAP_VALUES, false)
			                  .configure(SerializationFeature.INDENT_OUTPUT, true)
			                  .configure(MapperFeature.AUTO_DETECT_FIELDS, false)
			                  .configure(MapperFeature.AUTO_DETECT_IS_GETTERS, false  )
			                  .configure(MapperFeature.AUTO_DETECT_GETTERS   , false  )
			                  .configure(MapperFeature.AUTO_DETECT_SETTERS   , false  )
			                  .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);


	/* # Deserialization */

	// PRERQUISITE: Class 'objClass' must have a no-params constructor.
	static<T extends MisarelIpcIntentSerializable>
	T deserialize(Class<T> objClass, Intent src, String key) {
		try {
			// A missing extra and JsonProcessingException are wrapped. Any other exception thrown by
			// the read or by the component step propagates unchanged.
			final String json = src.getStringExtra(key);
			if (json == null)
				throw new DeserializationException(new IllegalArgumentException("No extra under key \"" + key + "\"."));
			final T obj = jsonObjectMapper.readValue(json, objClass);
			// Components are read after the primary fields are populated, so an override can rely
			// on those fields.
			obj.deserializeComponentsFrom(src, key);

			return obj;
		}
		catch (JsonProcessingException e) {
			throw new DeserializationException(e);
		}
	}

	// PRERQUISITE: Class 'objClass' must have a no-params constructor.
	static<T extends MisarelIpcIntentSerializable>
	boolean tryDeserialize(Class<T> objClass, Intent src, String key,
			DeserializationResultHandler<T> resultHandler) {
		try {
			// onSuccessful runs inside the try. A DeserializationException thrown by the handler
			// itself is also reported as false.
			resultHandler.onSuccessful(deserialize(objClass, src, key));
			return true;
		}
		catch (DeserializationException e) {
			return false;
		}
	}


	/* # Serialization */

	// PRECONDITION: The implementation of this method should be able to deserialize all
	//               data components that method
	//               'serializeComponents(SerializedComponentHandler)' serializes.
	default void deserializeComponentsFrom(Intent src, String key) throws JsonProcessingException {
		/* EMPTY - to be overridden */
	}

	/**
	 * Overrides must call this, or the primary JSON extra is never written.
	 */
	@CallSuper
	default void serializeInto(Intent dest, String key) {
		try {
			// Field and getter auto-detection are off, so only members annotated for Jackson (e.g.
			// @JsonProperty) are written. Empty values are omitted, and unknown properties are
			// ignored when reading.
			dest.putExtra(key, jsonObjectMapper.writeValueAsString(this));
			// The primary extra is already in dest here. If a component fails, dest is left partly
			// written.
			this.serializeComponents(SerializedComponentHandler.newForIntent(dest, key));
		}
		catch (JsonProcessingException e) {
			throw new SerializationException(e);
		}
	}

	/**
	 * False only for SerializationException, and dest may still hold the primary extra.
	 */
	default boolean trySerializeInto(Intent dest, String key) {
		try {
			serializeInto(dest, key);
			return true;
		}
		catch (SerializationException e) {
			return false;
		}
	}

	// PRECONDITION: This method should serialize all components required for reconstructing an
	//               object instance with equal values as 'this'.
	// PRECONDITION: The parameter 'serializedComponentHandler' should never be null.
	// PRECONDITION: The implementation of this method should ensure that the method
	//               'deserializeComponentsFrom(Intent,String)' is able to deserialize all
	//               data components that this method serializes.
	default void serializeComponents(SerializedComponentHandler serializedComponentHandler)
			throws JsonProcessingException {
		/* EMPTY - to be overridden */
	}
}
