/*
 * Carries a free-text monitor event made of one header and three body strings, on top of the
 * common fields of MisarelAppMonitorEventBase, and reports GENERIC_MESSAGE as its format. Senders
 * fill it through the setters, which turn any object into text, and write it out with
 * serializeStateInto, either as Intent extras or into a JSONObject. Receivers rebuild it with
 * deserializeFrom, which runs the Intent reader on a fresh instance. Each serialize and
 * deserialize override calls the base version first, so the shared fields and the four message
 * strings travel together under fixed keys.
 */
package com.misarel.sdk.androidlib.ipc.events;

import android.content.Intent;

import androidx.annotation.Nullable;

import com.misarel.mx.java.ClassOps;
import com.misarel.mx.java.debugUtil.ToStringBuilder;
import com.misarel.mx.java.exceptions.DeserializationFailureException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.exceptions.SerializationFailureException;
import com.misarel.mx.java.interfaces.IReadableDisplayName;

import org.json.JSONObject;

public final class GenericMessageEvent
    extends MisarelAppMonitorEventBase
    implements IGenericMessageEvent {

    //region PROPERTY KEYS

    private final static String MESSAGE_HEADER__PROPERTY_KEY = "messageHeader";
    /**
     * The header key above and these body keys name both the Intent extras and the JSON members,
     * so renaming one stops events written under the old name from being read back.
     */
    private final static String MESSAGE_BODY__PROPERTY_KEY = "messageBody";
    private final static String MESSAGE_BODY_2__PROPERTY_KEY = "messageBody2";
    private final static String MESSAGE_BODY_3__PROPERTY_KEY = "messageBody3";

    //endregion PROPERTY KEYS

    //region PROPERTIES

    private String messageHeader;
    /**
     * The setters replace a null argument with "(null)", but the readers can still store null
     * here: a missing Intent extra yields null.
     */
    private String messageBody;
    private String messageBody2;
    private String messageBody3;

    //endregion PROPERTIES

    //region CONSTRUCTION

    public static GenericMessageEvent deserializeFrom(
            Intent arg){

        // Checked before the try block, so a null argument surfaces as NullArgumentException and
        // is not wrapped.
        if (arg == null) {

            throw new NullArgumentException("arg");

        }

        // Any failure inside the Intent reader, in the base fields or in the message strings, is
        // rethrown as DeserializationFailureException with the cause kept.
        try{

            GenericMessageEvent deserialized = new GenericMessageEvent();
            deserialized.deserializeStateFrom(arg);

            return deserialized;

        }
        catch (Exception ex){

            throw new DeserializationFailureException(ex);

        }

    }

    //endregion CONSTRUCTION

    //region PROPERTY HANDLERS

    @Override
    public MisarelAppMonitorEventFormat getFormat() {

        return MisarelAppMonitorEventFormat.GENERIC_MESSAGE;

    }

    @Override
    public String getMessageHeader() {

        return this.messageHeader;
    }

    @Override
    public String getMessageBody() {

        return this.messageBody;
    }

    @Override
    public String getMessageBody2() {

        return this.messageBody2;
    }

    @Override
    public String getMessageBody3() {

        return this.messageBody3;
    }

    /**
     * Sets {@link IGenericMessageEvent#getMessageHeader()}.
     * @param value Message header. If null, will be set to "(null)".
     */
    public void setMessageHeader(@Nullable Object value){

        // Any non-null value is stored through its toString(); for example, setMessageHeader(42)
        // stores "42".
        this.messageHeader =
            value != null
                ? value.toString()
                : "(null)";

    }

    public void setMessageHeaderFromDisplayName(
        IReadableDisplayName value){

        // The display-name object goes through setMessageHeader like any Object, so the header is
        // whatever its toString() returns.
        this
            .setMessageHeader(value);

    }

    public void setMessageHeaderFromDisplayNameOf(
        Class representedClass){

        // The display name that ClassOps composes for the class becomes the whole header.
        this
            .setMessageHeader(ClassOps.composeDisplayNameFor(representedClass));

    }


    public void setMessageHeaderFromDisplayNameOf(
            Class representedClass,
            Object headerPostFix){

        // Joined with a dot by string concatenation. For example, display name D and postfix 7
        // give "D.7", while a null postfix appends the text "null", not "(null)".
        this
            .setMessageHeader(
                    ClassOps.composeDisplayNameFor(representedClass)
                    + "."
                    + headerPostFix);

    }


    public void setMessageHeaderFromDisplayNameOf(
            Class parentClass,
            Class childClass){

        // The child's display name serves as the postfix, giving the form P.C, where P and C are
        // the parent and child display names.
        this
                .setMessageHeaderFromDisplayNameOf(
                        parentClass,
                        ClassOps.composeDisplayNameFor(childClass));

    }


    /**
     * Sets {@link IGenericMessageEvent#getMessageBody()}.
     * @param value Message body. If null, will be set to "(null)".
     */
    public void setMessageBody(@Nullable Object value){

        this.messageBody =
            value != null
                ? value.toString()
                : "(null)";

    }


    public void setMessageBody2(@Nullable Object value){

        // As with the first body, null is stored as the text "(null)".
        this.messageBody2 =
                value != null
                        ? value.toString()
                        : "(null)";

    }




    public void setMessageBody3(@Nullable Object value){

        // Same null rule for the third body.
        this.messageBody3 =
                value != null
                        ? value.toString()
                        : "(null)";

    }

    //endregion PROPERTY HANDLERS

    //region BaseObject REIMPLEMENTATION

    @Override
    public String toString() {

        // Base fields are listed under getter-style labels and the message strings under their
        // property keys. The broadcast time is converted to a local date-time only when one was
        // recorded.
        return

            new ToStringBuilder()
                .setRepresentedClass(GenericMessageEvent.class)
                .appendProperty("getSourceAppIdentifier()", this.getSourceAppIdentifier())
                .appendProperty("getSourceAppSessionNumber()", this.getSourceAppSessionNumber())
                .appendProperty("getSourceAppPID()", this.getSourceAppPID())
                .appendProperty("getSerialNumber()", this.serialNumber)
                .appendProperty("getBroadcastTimestamp()", this.getBroadcastTimestamp() != null ? this.getBroadcastTimestamp().toLocalDateTime() : null)
                .appendProperty(MESSAGE_HEADER__PROPERTY_KEY, this.messageHeader)
                .appendProperty(MESSAGE_BODY__PROPERTY_KEY, this.messageBody)
                .appendProperty(MESSAGE_BODY_2__PROPERTY_KEY, this.messageBody2)
                .appendProperty(MESSAGE_BODY_3__PROPERTY_KEY, this.messageBody3)
                .appendProperty("getTypeInfo()", this.getTypeInfo())
                .toString();

    }

    //endregion BaseObject REIMPLEMENTATION

    //region SERIALIZATION

    @Override
    public void serializeStateInto(
        Intent dest) {

        // Writes the common fields first; without this call the extras would lack source, serial
        // number, type and times.
        super.serializeStateInto(dest);

        dest.putExtra(MESSAGE_HEADER__PROPERTY_KEY, this.messageHeader);
        dest.putExtra(MESSAGE_BODY__PROPERTY_KEY, this.messageBody);
        dest.putExtra(MESSAGE_BODY_2__PROPERTY_KEY, this.messageBody2);
        dest.putExtra(MESSAGE_BODY_3__PROPERTY_KEY, this.messageBody3);

    }

    @Override
    protected void serializeStateInto(
            JSONObject dest) {

        super.serializeStateInto(dest);

        try {

            // In org.json, putting a null value removes the key, so unset strings are left out of
            // the JSON rather than written as JSON null.
            dest.put(MESSAGE_HEADER__PROPERTY_KEY, this.messageHeader);
            dest.put(MESSAGE_BODY__PROPERTY_KEY, this.messageBody);
            dest.put(MESSAGE_BODY_2__PROPERTY_KEY, this.messageBody2);
            dest.put(MESSAGE_BODY_3__PROPERTY_KEY, this.messageBody3);

        }
        catch (Exception ex) {

            throw new SerializationFailureException(ex);

        }

    }

    @Override
    protected void deserializeStateFrom(
        Intent src) {

        // Base fields are read first, mirroring the write order.
        super.deserializeStateFrom(src);

        // getStringExtra returns null for an absent extra, so on this path missing strings come
        // back as null.
        this.messageHeader = src.getStringExtra(MESSAGE_HEADER__PROPERTY_KEY);
        this.messageBody = src.getStringExtra(MESSAGE_BODY__PROPERTY_KEY);
        this.messageBody2 = src.getStringExtra(MESSAGE_BODY_2__PROPERTY_KEY);
        this.messageBody3 = src.getStringExtra(MESSAGE_BODY_3__PROPERTY_KEY);

    }

    @Override
    protected void deserializeStateFrom(
            JSONObject src) {

        super.deserializeStateFrom(src);

        try{

            // optString without a fallback yields "" for a missing key. A header that was null
            // when written to JSON, and therefore omitted, reads back as "" here, not null.
            this.messageHeader = src.optString(MESSAGE_HEADER__PROPERTY_KEY);
            this.messageBody = src.optString(MESSAGE_BODY__PROPERTY_KEY);
            this.messageBody2 = src.optString(MESSAGE_BODY_2__PROPERTY_KEY);
            this.messageBody3 = src.optString(MESSAGE_BODY_3__PROPERTY_KEY);

        }
        catch (Exception ex) {

            throw new DeserializationFailureException(ex);

        }

    }

    //endregion SERIALIZATION

}
