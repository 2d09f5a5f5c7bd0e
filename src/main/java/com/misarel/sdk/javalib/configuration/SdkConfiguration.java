/*
 * Declares one property store that is reached through three kinds of key: plain names, typed
 * PropertyKey objects and classes. Each kind has get, set, default and, for Serializable values,
 * persistence, plus add, remove and notify operations for DataObserver listeners. Setters return
 * the configuration itself, so calls can be chained. add stores a module configuration, while
 * erase, logProperties and the exception listener act on the whole store rather than on one key.
 */
package com.misarel.sdk.javalib.configuration;

import com.misarel.mx.java.changeNotifying.IChangeNotifyingReadableProperty;
import com.misarel.sdk.javalib.data.DataObserver;
import com.misarel.sdk.javalib.exceptions.ExceptionHandler;

import java.io.Serializable;

/**
 * The SDK's properties, keyed by name, by PropertyKey or by class, each with its observers.
 */
public interface SdkConfiguration {

    <DataType> DataType getProperty(String propertyKey);

    <DataType> SdkConfiguration setProperty(String propertyKey, DataType value);

    <DataType> SdkConfiguration setDefault(String propertyKey, DataType defaultValue);

    <DataType> DataType getProperty(PropertyKey<DataType> propertyKey);

    <DataType> SdkConfiguration setProperty(PropertyKey<DataType> propertyKey, DataType value);

    <DataType> SdkConfiguration setDefault(PropertyKey<DataType> propertyKey, DataType defaultValue);

    <DataType extends Serializable> SdkConfiguration setPersistent(PropertyKey<DataType> propertyKey);

    <DataType extends Serializable> SdkConfiguration setPersistent(PropertyKey<DataType> propertyKey, boolean forceWrite);

    <DataType> DataType getProperty(Class<DataType> key);

    <DataType> SdkConfiguration setProperty(Class<DataType> key, DataType value);

    <DataType> SdkConfiguration setDefault(Class<DataType> key, DataType defaultValue);

    <DataType extends Serializable> SdkConfiguration setPersistent(Class<DataType> key);

    <DataType extends Serializable> SdkConfiguration setPersistent(Class<DataType> key, boolean forceWrite);

    <ModuleConfiguration extends SdkModuleConfiguration> SdkConfiguration add(ModuleConfiguration config);

    <DataType> void addObserver(String propertyKey, DataObserver<DataType> observer);

    <DataType> void removeObserver(String propertyKey, DataObserver<DataType> observer);

    /**
     * Drops every observer of the name at once, unlike removeObserver, which takes one.
     */
    void removeObservers(String propertyKey);

    /**
     * Notifies the name's observers on request, apart from any setProperty call.
     */
    void notifyObservers(String propertyKey);

    <DataType> void addObserver(Class<DataType> propertyKey, DataObserver<DataType> observer);

    <DataType> void removeObserver(Class<DataType> propertyKey, DataObserver<DataType> observer);

    <DataType> void removeObservers(Class<DataType> propertyKey);

    <DataType> void notifyObservers(Class<DataType> propertyKey);

    <DataType> void addObserver(PropertyKey<DataType> propertyKey, DataObserver<DataType> observer);

    <DataType> void removeObserver(PropertyKey<DataType> propertyKey, DataObserver<DataType> observer);

    <DataType> void removeObservers(PropertyKey<DataType> propertyKey);

    <DataType> void notifyObservers(PropertyKey<DataType> propertyKey);

    /**
     * Returns the configuration, so it chains like the setters.
     */
    SdkConfiguration setExceptionListener(ExceptionHandler listener);

    /**
     * Takes a reference value of the key's type and gives back a Boolean notifier rather than the
     * value itself.
     */
    @Deprecated
    <DataType> IChangeNotifyingReadableProperty<Boolean> getPropertyValueNotifier(PropertyKey<DataType> propertyKey, DataType referenceValue);

    /**
     * Takes no key, so it acts on the whole store.
     */
    void erase();

    void logProperties();
}
