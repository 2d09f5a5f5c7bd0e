/*
 * Holds one value with a fallback default and a persistence flag. The effective value is the
 * value, or the default when the value is null. The setters mark the inherited Observable as
 * changed only when the effective value differs, and they leave calling notifyObservers to the
 * caller. A key passed to the constructor, either a PropertyKey or a Class with static
 * getDefaultValue and isPersistent methods, supplies the starting default and flag. Static helpers
 * turn values into strings and back using the type name from getTypeAsString.
 */
package com.misarel.sdk.core.properties;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.misarel.sdk.javalib.configuration.PropertyKey;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Objects;
import java.util.Observable;

/**
 * Observable property value with an optional default value.
 *
 * <p/> Values can be converted to strings and back, using the value's type name (see getTypeAsString())
 * together with valueOf() or JSON mapping for Serializable types.
 *
 * <p/> A property may be flagged as persistent; non-persistent properties are not meant to be kept on permanent storage.
 */

public class ObservableProperty extends Observable {
  /**
   * Field-only visibility makes JSON include every field, private ones too, while ignoring getters
   * and setters.
   */
  private final static ObjectMapper mapper = new ObjectMapper()
      .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
      .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);

  private Object value;
  private Object defaultValue;
  private boolean persistent = false;

  public ObservableProperty() {
    persistent = false;
  }

  public ObservableProperty(final Object key) {
    Object def = null;
    boolean peristent = false;
    if (key instanceof PropertyKey) { // a property as key
      def = ((PropertyKey) key).getDefaultValue();
      peristent = ((PropertyKey) key).isPersistent();
    } else if (key instanceof Class) { // a class reference as key
      try { // may be a static class
        // getDeclaredMethod only finds methods declared on that class itself, and invoke(null)
        // only works for static methods; any failure leaves the default null and the flag false.
        final Method getDefaultValue = ((Class) key).getDeclaredMethod("getDefaultValue");
        def = getDefaultValue.invoke(null);
      } catch (final Exception ignore) {
      }
      try { // may be a static class
        final Method isPersistent = ((Class) key).getDeclaredMethod("isPersistent");
        peristent = (boolean) isPersistent.invoke(null);
      } catch (final Exception ignore) {
      }
    }

    // Both the value and the default start as def, so a non-null def marks the property changed
    // right away.
    setValue(def, def, peristent);
  }

  public synchronized Object getValue() {
    return value == null ? defaultValue : value;
  }

  public Object getDefaultValue() {
    return defaultValue;
  }

  /**
   * Equality is checked first, then compareTo may override it: for example, BigDecimal "1.0"
   * against "1.00" is not equal but compares as 0, so it counts as unchanged. If the cast or
   * compareTo throws, the equals result stands.
   */
  synchronized boolean setValue(final Object value) {
    final Object oldValue = this.value == null ? defaultValue : this.value;

    boolean changed = !Objects.equals(oldValue, value != null ? value : defaultValue);
    if (changed) { // compare for equality, not just instance
      try {
        changed = ((Comparable) oldValue).compareTo(value != null ? value : defaultValue) != 0;
      } catch (final Exception ignore) {
      }
    }
    this.value = value;

    if (changed) {
      setChanged();
    }

    return changed;
  }

  synchronized boolean setDefaultValue(final Object value) {
    // While a value is set, both sides of the comparison are this.value, so changing the default
    // only counts as a change when the value is null.
    boolean changed = !Objects.equals(this.value != null ? this.value : defaultValue, this.value == null ? value : this.value);
    this.defaultValue = value;

    if (changed) {
      setChanged();
    }

    return changed;
  }

  /**
   * Unlike the single-argument setter, there is no compareTo step, and a null persistent argument
   * keeps the current flag.
   */
  synchronized boolean setValue(final Object value, final Object defaultValue, final Boolean persistent) {
    final Object oldValue = this.value == null ? this.defaultValue : this.value;

    boolean changed = !Objects.equals(oldValue, value != null ? value : defaultValue);
    this.value = value;
    this.defaultValue = defaultValue;

    if (persistent != null) {
      this.persistent = persistent;
    }

    if (changed) {
      setChanged();
    }

    return changed;
  }

  /**
   * A change of the flag alone does not mark observers as changed.
   */
  boolean setPersistent(final boolean persistent) {
    boolean changed = !(this.persistent == persistent);
    this.persistent = persistent;

    return changed;
  }

  public boolean isPersistent() {
    return persistent;
  }

  void forceChanged() {
    setChanged();
  }

  ObservableProperty getClone() {
    final ObservableProperty copy;
    synchronized (this) {
      // The copy starts non-persistent and has no observers; only the value and the default are
      // copied.
      copy = new ObservableProperty();
      copy.value = value;
      copy.defaultValue = defaultValue;
    }

    return copy;
  }

  String getTypeAsString() {
    final Object valueObject = this.value != null ? this.value : this.defaultValue;

    if (valueObject == null) {
      return "null";
    }
    // Enum constants with bodies are anonymous subclasses, so the declaring class is used to keep
    // the name resolvable by Class.forName and valueOf.
    final Class<?> type = valueObject instanceof Enum ? ((Enum) valueObject).getDeclaringClass() : valueObject.getClass();
    return type.getName();
  }

  /**
   * Types with a public static valueOf(String), such as Integer or an enum, are parsed with it;
   * otherwise Serializable types are read as JSON and other types keep the raw string. String has
   * no valueOf(String), so a String value goes through JSON as a quoted string, which matches
   * valueAsString. An unknown type name throws ClassNotFoundException.
   */
  static Object valueAsObject(final String value, final String typeName) throws JsonProcessingException, ClassNotFoundException {
    Object result;
    if (value != null && !"null".equals(typeName)) {
      final Class<?> type = Class.forName(typeName); // convert to object from string value
      try {
        final Method valueOf = type.getMethod("valueOf", String.class);
        result = valueOf.invoke(null, value);
      } catch (final Exception ignore) {
        // valueOf() method not available, use JSON mapping for Serializable classes
        result = Serializable.class.isAssignableFrom(type) ? mapper.readValue(value, type) : value;
      }
    } else {
      result = null;
    }

    return result;
  }

  public static String valueAsString(final Object value) {
    return valueAsString(value, false);
  }

  /**
   * Enums are written by name, so valueOf can read them back; other Serializable values are
   * written as JSON, and on a serialization error or for non-Serializable values toString is used.
   */
  public static String valueAsString(final Object value, final boolean indented) {
    if (value == null) {
      return null;
    } else if (value instanceof Enum) {
      return ((Enum) value).name();
    } else if (value instanceof Serializable) {
      try {
        if (indented) {
          return mapper.writerWithDefaultPrettyPrinter().writeValueAsString(value);
        } else {
          return mapper.writeValueAsString(value);
        }
      } catch (final Exception ignore) {
      }
    }

    return value.toString();
  }
}
