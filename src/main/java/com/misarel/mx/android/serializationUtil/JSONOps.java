/*
 * Converts between Java iterables and org.json arrays using caller-supplied functions. Both
 * serializeToArray overloads walk the elements in order and skip any that the optional condition
 * rejects; one appends each function result, while the other lets a handler write into the array
 * itself. The deserializeFromArray overloads walk indices from zero and collect accepted results
 * into a new ArrayList, returned as an Iterable. One passes each stored value to the functions;
 * the other passes the array and index, so the functions can read typed values.
 */
package com.misarel.mx.android.serializationUtil;

import androidx.annotation.Nullable;

import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.elements.primitive.Action2;
import com.misarel.mx.java.elements.primitive.Func1;
import com.misarel.mx.java.elements.primitive.Func2;
import com.misarel.mx.java.markerAnnotations.PendingTests;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;

public final class JSONOps
{
    private JSONOps()
    {
    }

    @PendingTests
    public static <T> JSONArray serializeToArray(Iterable<T> elements, @Nullable Func1<T, Boolean> elementSerializationConditionFunc, Func1<T, Object> elementSerializationFunc)
    {
        // Only the collection and the conversion are required; a null condition keeps every
        // element.
        Objects.requireNonNull(elements, "elements");
        Objects.requireNonNull(elementSerializationFunc, "elementSerializationFunc");

        final JSONArray result = new JSONArray();
        if(elementSerializationConditionFunc != null)
        {
            for (T element : elements)
            {
                // Example: with the condition x > 0 over 3, -1, 4, the array receives the results
                // for 3 and 4. A condition that returns a null Boolean throws NullPointerException
                // when unboxed.
                if (elementSerializationConditionFunc.invoke(element).booleanValue())
                    result.put(elementSerializationFunc.invoke(element));
            }
        }
        else
        {
            for(T element : elements)
                result.put(elementSerializationFunc.invoke(element));
        }

        return result;
    }

    @PendingTests
    public static <T> JSONArray serializeToArray(Iterable<T> elements, @Nullable Func1<T, Boolean> elementSerializationConditionFunc, Action2<JSONArray, T> elementSerializationHandler)
    {
        Objects.requireNonNull(elements, "elements");
        Objects.requireNonNull(elementSerializationHandler, "elementSerializationHandler");

        final JSONArray result = new JSONArray();
        if(elementSerializationConditionFunc != null)
        {
            for (T element : elements)
            {
                // The handler may append any number of values for each element, including none.
                if (elementSerializationConditionFunc.invoke(element).booleanValue())
                    elementSerializationHandler.invoke(result, element);
            }
        }
        else
        {
            for(T element : elements)
                elementSerializationHandler.invoke(result, element);
        }

        return result;
    }

    @PendingTests
    public static <T> Iterable<T> deserializeFromArray(JSONArray elements, @Nullable Func1<Object, Boolean> elementDeserializationConditionFunc, Func1<Object, T> elementDeserializationFunc, @Nullable Action1<JSONException> jsonExceptionHandler)
    {
        Objects.requireNonNull(elements, "elements");
        Objects.requireNonNull(elementDeserializationFunc, "elementDeserializationFunc");

        final ArrayList<T> result = new ArrayList<>();
        if(elementDeserializationConditionFunc != null)
        {
            for (int i = 0; i < elements.length(); i++)
            {
                try
                {
                    // get throws JSONException when the slot holds no value.
                    final Object element = elements.get(i);
                    // Example: for [1, "a", 3] and a condition accepting only Integer values, the
                    // result holds the outputs for 1 and 3.
                    if (elementDeserializationConditionFunc.invoke(element).booleanValue())
                        result.add(elementDeserializationFunc.invoke(element));
                }
                catch (JSONException e)
                {
                    // With a handler, the failing index is skipped and the loop moves on; without
                    // one, the exception is wrapped in RuntimeException, which ends the call and
                    // discards the results so far.
                    if(jsonExceptionHandler != null)
                        jsonExceptionHandler.invoke(e);
                    else
                        throw new RuntimeException(e);
                }
            }
        }
        else
        {
            for(int i = 0; i < elements.length(); i++)
            {
                try
                {
                    final Object element = elements.get(i);
                    result.add(elementDeserializationFunc.invoke(element));
                }
                catch (JSONException e)
                {
                    if(jsonExceptionHandler != null)
                        jsonExceptionHandler.invoke(e);
                    else
                        throw new RuntimeException(e);
                }
            }
        }

        // Order follows the array, and an empty array gives an empty list.
        return result;
    }

    @PendingTests
    public static <T> Iterable<T> deserializeFromArray(JSONArray elements, @Nullable Func2<JSONArray, Integer, Boolean> elementDeserializationConditionFunc, Func2<JSONArray, Integer, T> elementDeserializationFunc)
    {
        Objects.requireNonNull(elements, "elements");
        Objects.requireNonNull(elementDeserializationFunc, "elementDeserializationFunc");

        final ArrayList<T> result = new ArrayList<>();
        if(elementDeserializationConditionFunc != null)
        {
            for (int i = 0; i < elements.length(); i++)
            {
                // There is no try block here, so any JSONException from a typed read has to be
                // dealt with inside the supplied functions, which receive the array and index
                // rather than a fetched value.
                if(elementDeserializationConditionFunc.invoke(elements, i).booleanValue())
                    result.add(elementDeserializationFunc.invoke(elements, i));
            }
        }
        else
        {
            for(int i = 0; i < elements.length(); i++)
                result.add(elementDeserializationFunc.invoke(elements, i));
        }

        return result;
    }
}
