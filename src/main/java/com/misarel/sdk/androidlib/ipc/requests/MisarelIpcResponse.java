package com.misarel.sdk.androidlib.ipc.requests;

import android.content.Intent;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.misarel.mx.java.ObjectOps;
import com.misarel.sdk.androidlib.ipc.MisarelIpcExceptions;
import com.misarel.sdk.androidlib.ipc.MisarelIpcIntentSerializable;

/**
 * A Misarel IPC response is a semi-mandatory, bundled information component that every Misarel inter-process
 * call may include to indicate the status of some specific call that was processed and, optionally,
 * specific information relevant to the request code associated with the request and the
 * response thereof.
 */
public final class MisarelIpcResponse implements MisarelIpcIntentSerializable {

	/**
	 * The data object's extra is read under the two keys joined:
	 * "COMMON_IPC_RESPONSE_OBJ__dataObj".
	 */
	public static final String COMMON_INTENT_KEY = "COMMON_IPC_RESPONSE_OBJ",
	        COMMON_INTENT_KEY_DATA_OBJ_POSTFIX = "__dataObj";

	/**
	 * The only field Jackson writes for the response itself; the data object travels separately as
	 * its own string.
	 */
	@JsonProperty private MisarelIpcRequestCode associatedRequestCode;

	/**
	 * An instance of some extended class of {@link MisarelIpcIntentSerializable} that represents
	 * the data contained in the response. It is serialized separately from the response and
	 * read back from {@link #dataObjAsString} on demand.
	 */
	@JsonIgnore private MisarelIpcIntentSerializable dataObj;
	/** JSON form of {@link #dataObj}; deserialized on demand by {@link #getDataObj(Class)}. */
	@JsonIgnore private String dataObjAsString;

	/**
	 * Returns a value representing whether the provided {@link MisarelIpcRequestCode} instance
	 * is equal, per {@link ObjectOps#genericEquals(Object, Object)} with the request code
	 * that is associated with the response that this class represents.
	 *
	 * @param requestCode - An instance with which equality is checked
	 * @return a value representing whether the provided request code instance is equal to the
	 *         request code of the response that this class represents
	 */
	public boolean requestCodeEquals(MisarelIpcRequestCode requestCode) {
		return ObjectOps.genericEquals(this.associatedRequestCode, requestCode);
	}

	/**
	 * Returns {@link #dataObj}, deserializing it from its JSON form as an instance of the
	 * provided class if not already done so.
	 *
	 * @param dataObjClass - Class representing the type to which the data object is
	 *                     deserialized.
	 * @return the request's associated data object as a casted instance of generic type
	 *         {@link T} or null if the underlying request data object cannot be represented
	 *         by the provided class
	 */
	public <T extends MisarelIpcIntentSerializable> T getDataObj(Class<T> dataObjClass) {
		/* First, read data object from string if not already done so */

		if (dataObj != null) return (T) dataObj;
		else if (dataObjAsString == null) return null;

        // Parsing happens once and the result is cached. Later calls return that object cast to
        // whatever class they pass, so pass the same class each time.
        try {
            dataObj = jsonObjectMapper.readValue(dataObjAsString, dataObjClass);
        }
        catch (JsonProcessingException e) {
            // dataObj stays null on failure, so this call returns null and the next call parses
            // again.
            dataObj = null;
            MisarelIpcExceptions.onExceptionCaught(e);
        }

		if (dataObj == null) return null;
		else return (T) dataObj;
	}

	private MisarelIpcResponse setAssociatedRequestCode(MisarelIpcRequestCode requestCode) {
		this.associatedRequestCode = requestCode;
		return this;
	}

    public MisarelIpcResponse setAssociatedRequest(MisarelIpcRequest request) {
        return setAssociatedRequestCode(request.getRequestCode());
    }

	public MisarelIpcResponse setDataObj(MisarelIpcIntentSerializable dataObj) {
		this.dataObj = dataObj;

		try {
		    dataObjAsString = (dataObj == null) ? null
                    : jsonObjectMapper.writeValueAsString(dataObj);
        } catch (JsonProcessingException e) {
            // dataObj stays set, so getDataObj returns it directly and never parses this
            // placeholder string.
            dataObjAsString = JsonProcessingException.class.getSimpleName();
            MisarelIpcExceptions.onExceptionCaught(e);
        }

		return this;
	}

	@Override
	public void serializeComponents(SerializedComponentHandler serializedComponentHandler)
            throws JsonProcessingException {
		// Writes dataObj afresh instead of reusing dataObjAsString, and a null data object yields
		// a null value. Unlike setDataObj, a write failure propagates to the caller here.
		serializedComponentHandler.onSerialized(
				COMMON_INTENT_KEY_DATA_OBJ_POSTFIX,
				(dataObj == null) ? null
						: jsonObjectMapper.writeValueAsString(dataObj));
	}

	@Override
	public void deserializeComponentsFrom(Intent src, String key) throws JsonProcessingException {
		// The key argument is not used; the value always comes from the fixed joined key. The
		// cached dataObj is not cleared here.
		dataObjAsString = src.getStringExtra(COMMON_INTENT_KEY + COMMON_INTENT_KEY_DATA_OBJ_POSTFIX);
	}
}
