/*
 * Exposes one configuration store through three kinds of key (strings, PropertyKey objects and
 * classes), and each call goes to the SdkConfigurationData held in the inherited wrapper. Setters
 * return this so calls can be chained. Observers are registered with a remover bound to the same
 * key, so a DataObserver can detach itself without knowing which key it watches.
 * PropertyValueNotifier turns changes to a property into true/false match events against a fixed
 * value. erase swaps in fresh data, and logProperties walks the current data to print each key
 * with its value, persistence and observer count.
 */
package com.misarel.sdk.core.services;

import com.misarel.mx.java.Logger;
import com.misarel.mx.java.changeNotifying.IChangeNotifyingReadableProperty;
import com.misarel.mx.java.eventUtil.ActionEvent1;
import com.misarel.mx.java.interfaces.IActionEvent1;
import com.misarel.sdk.core.properties.ObservableProperty;
import com.misarel.sdk.core.properties.SdkConfigurationData;
import com.misarel.sdk.javalib.configuration.PropertyKey;
import com.misarel.sdk.javalib.configuration.SdkConfiguration;
import com.misarel.sdk.javalib.configuration.SdkModuleConfiguration;
import com.misarel.sdk.javalib.data.DataObserver;
import com.misarel.sdk.javalib.data.JavaObserver;
import com.misarel.sdk.javalib.data.ObservableWrapper;
import com.misarel.sdk.javalib.exceptions.ExceptionHandler;

import java.util.concurrent.ConcurrentHashMap;

import java.io.Serializable;
import java.util.Objects;

/**
 * Class for getting and setting configuration properties.
 *
 */
public class SdkConfigurationImpl extends JavaObserver<SdkConfiguration, SdkConfigurationData> implements SdkConfiguration {

    public ExceptionHandler getExceptionListener() {
        return exceptionListener;
    }

    /**
     * Held on this object and not in the shared data, so it survives erase and is not shared with
     * other wrappers over the same data.
     */
    private ExceptionHandler exceptionListener;

    public SdkConfigurationImpl(ObservableWrapper<SdkConfigurationData> configData) {
        super( configData );
    }

    @Override
    public <DataType> DataType getProperty( String propertyKey ) {
        return super.wrapper.getData().getProperty( propertyKey );
    }

    @Override
    public <DataType> SdkConfiguration setProperty( String propertyKey, DataType value ) {
        super.wrapper.getData().setProperty( propertyKey, value );
        return this;
    }

    @Override
    public <DataType> SdkConfiguration setDefault( String propertyKey, DataType defaultValue ) {
        super.wrapper.getData().setDefault( propertyKey, defaultValue );
        return this;
    }


    @Override
    public <DataType> DataType getProperty( PropertyKey<DataType> propertyKey ) {
        return super.wrapper.getData().getProperty( propertyKey );
    }

    @Override
    public <DataType> SdkConfiguration setProperty( PropertyKey<DataType> propertyKey, DataType value ) {
        super.wrapper.getData().setProperty( propertyKey, value );
        return this;
    }

    @Override
    public <DataType> SdkConfiguration setDefault( PropertyKey<DataType> propertyKey, DataType defaultValue ) {
        super.wrapper.getData().setDefault( propertyKey, defaultValue );
        return this;
    }

    @Override
    public <DataType extends Serializable> SdkConfiguration setPersistent( PropertyKey<DataType> propertyKey ) {
        return setPersistent( propertyKey, false );
    }

    @Override
    public <DataType extends Serializable> SdkConfiguration setPersistent( PropertyKey<DataType> propertyKey, boolean forceWrite ) {
        super.wrapper.getData().setPersistent( propertyKey, true, forceWrite );
        return this;
    }

    @Override
    public <DataType> DataType getProperty( Class<DataType> key ) {
        return super.wrapper.getData().getProperty( key );
    }

    @Override
    public <DataType> SdkConfiguration setProperty( Class<DataType> key, DataType value ) {
        super.wrapper.getData().setProperty( key, value );
        return this;
    }

    @Override
    public <DataType> SdkConfiguration setDefault( Class<DataType> key, DataType defaultValue ) {
        super.wrapper.getData().setDefault( key, defaultValue );
        return this;
    }

    @Override
    public <DataType extends Serializable> SdkConfiguration setPersistent( Class<DataType> key ) {
        return setPersistent( key, false );
    }

    @Override
    public <DataType extends Serializable> SdkConfiguration setPersistent( Class<DataType> key, boolean forceWrite ) {
        super.wrapper.getData().setPersistent( key, true, forceWrite );
        return this;
    }

    @Override
    public <ModuleConfiguration extends SdkModuleConfiguration> SdkConfiguration add( ModuleConfiguration config ) {
        // Stores the module configuration under its runtime class, so a second add with the same
        // class replaces the first, and getProperty(thatClass) reads it back.
        return setProperty( (Class<ModuleConfiguration>) config.getClass(), config );
    }


    @Override
    public <DataType> void addObserver(String propertyKey, DataObserver<DataType> observer) {
        // The remover is set before the observer is added, so it is already in place if the
        // initial update makes the observer remove itself.
        observer.setRemover(() -> wrapper.getData().removePropertyObserver(propertyKey, observer.getObserver() ));
        // observer.initialUpdate() decides whether the current value is delivered right away when
        // the observer is added.
        wrapper.getData().addPropertyObserver(propertyKey, observer.getObserver(), observer.initialUpdate());
    }
    @Override
    public < DataType > void removeObserver( String propertyKey, DataObserver< DataType > observer ) {
        wrapper.getData().removePropertyObserver(propertyKey, observer.getObserver() );
    }
    @Override
    public void removeObservers(String propertyKey) {
        wrapper.getData().removePropertyObservers(propertyKey);
    }
    @Override
    public void notifyObservers( String propertyKey ) {
        wrapper.getData().notifyObservers(propertyKey);
    }


    @Override
    public < DataType > void addObserver( Class<DataType> propertyKey, DataObserver<DataType> observer) {
        observer.setRemover(() -> wrapper.getData().removePropertyObserver(propertyKey, observer.getObserver() ));
        wrapper.getData().addPropertyObserver(propertyKey, observer.getObserver(), observer.initialUpdate() );
    }
    @Override
    public < DataType > void removeObserver( Class< DataType > propertyKey, DataObserver< DataType > observer ) {
        wrapper.getData().removePropertyObserver(propertyKey, observer.getObserver() );
    }
    @Override
    public < DataType > void removeObservers(Class< DataType > propertyKey) {
        wrapper.getData().removePropertyObservers(propertyKey);
    }
    @Override
    public < DataType > void notifyObservers(Class< DataType > propertyKey) {
        wrapper.getData().notifyObservers(propertyKey);
    }


    @Override
    public SdkConfiguration setExceptionListener(ExceptionHandler listener) {
        exceptionListener = listener;
        return this;
    }

    /**
     * Same pattern as the string and class overloads: remover first, then registration with the
     * observer's initial-update flag.
     */
    @Override
    public <DataType > void addObserver(PropertyKey<DataType> propertyKey, DataObserver<DataType> observer) {
        observer.setRemover(() -> wrapper.getData().removePropertyObserver(propertyKey, observer.getObserver() ));
        wrapper.getData().addPropertyObserver(propertyKey, observer.getObserver(), observer.initialUpdate() );
    }
    @Override
    public < DataType > void removeObserver( PropertyKey< DataType > propertyKey, DataObserver< DataType > observer ) {
        wrapper.getData().removePropertyObserver(propertyKey, observer.getObserver() );
    }
    @Override
    public < DataType > void removeObservers( PropertyKey< DataType > propertyKey ) {
        wrapper.getData().removePropertyObservers(propertyKey);
    }
    @Override
    public < DataType > void notifyObservers( PropertyKey< DataType > propertyKey ) {
        wrapper.getData().notifyObservers(propertyKey);
    }


    /**
     * A loose coupling between changes on a config and a specific value of a property.  Note that each observation results in a new object.
     *
     * @param propertyKey   The key for the property of interest
     * @param referenceValue    The value of the property that requires a notification of change
     * @param <DataType>    Type of property value
     * @return  An object that fires events when the match status changes between the reference value and the property value in the config
     */
    @Override @Deprecated
    public <DataType> IChangeNotifyingReadableProperty<Boolean> getPropertyValueNotifier(PropertyKey<DataType> propertyKey, DataType referenceValue) {
        return new PropertyValueNotifier<>( propertyKey, referenceValue );
    }
    /**
     * An inner class, so its constructor's addObserver registers on this configuration's wrapper
     * as it stands when the notifier is built.
     */
    private class PropertyValueNotifier<DataType> implements IChangeNotifyingReadableProperty<Boolean> {

        private final DataType referenceValue;
        private final ActionEvent1<Boolean> onChangedEvent = new ActionEvent1<>();
        private DataType currentValue;
        /**
         * False until the first update, which forces that first update to fire an event whatever
         * the match state.
         */
        private boolean initialized;

        public PropertyValueNotifier(PropertyKey<DataType> propertyKey, DataType referenceValue ) {
            this.referenceValue = referenceValue;
            addObserver( propertyKey, new DataObserver<DataType>() {
                @Override
                public void update(DataType data) {
                    // Compares the reference value with the previous value and with the new value,
                    // and fires only on a change in match. With reference "ON" and updates null,
                    // "OFF", "ON", the events are false (first update), none (still false), then
                    // true.
                    boolean oldMatch = Objects.equals( referenceValue, currentValue );
                    boolean newMatch = Objects.equals( referenceValue, data );
                    currentValue = data;
                    if (! initialized || oldMatch != newMatch) {
                        onChangedEvent.invoke( newMatch );
                    }
                    initialized = true;
                }
            } );
        }

        @Override
        public Boolean get() {
            // Before any update, currentValue is null, so this returns true only when the
            // reference value is null.
            return Objects.equals( referenceValue, currentValue );
        }

        @Override
        public IActionEvent1<Boolean> getOnChangedEvent() {
            return onChangedEvent;
        }
    }

    @Override
    public void erase() {
        // Only this instance gets new empty data; other instances built over the old wrapper, and
        // observers added to it, stay on the old data.
        wrapper = new ObservableWrapper<>(new SdkConfigurationData() );
    }



    @Override
    public void logProperties() {
        //  NOTE: the order of the properties is not preserved.
        final ConcurrentHashMap< Object, ObservableProperty > properties = wrapper.getData().getProperties();
        Logger.DIRECT.i( "Property Log", "START OF PROPERTY LOG ==========================" );
        for (Object key : properties.keySet()) {
            final String keyName;
            final Object value;
            // Each key is read back through the overload for its kind, so values go through the
            // same getProperty path as normal reads; keys that are neither PropertyKey nor Class
            // are read as strings.
            if (key instanceof PropertyKey) {
                keyName = ((PropertyKey)key).getSimpleName();
                value = getProperty( (PropertyKey)key );
            } else if (key instanceof Class) {
                keyName = ((Class)key).getSimpleName();
                value = getProperty( (Class)key );
            } else {
                keyName = key.toString();
                value = getProperty( (String)key );
            }
            // Shadows the inherited wrapper field for the rest of the loop body; it names this
            // key's ObservableProperty.
            ObservableProperty wrapper = properties.get( key );
            if ( wrapper == null ) {
                Logger.DIRECT.i( "Property Log", "Property '" + keyName + "' has no Property Object" );
            } else {
                String printValue = value == null ? "null" : ObservableProperty.valueAsString( value, true );
                int observerCount = wrapper.countObservers();
                final boolean persist = wrapper.isPersistent();
                // The tag lists only what applies, for example "Property Log (persistent, 2
                // observers)", "Property Log (1 observer)" or plain "Property Log". A value
                // containing a newline starts on its own line.
                Logger.DIRECT.i( "Property Log" + ((persist || observerCount > 0) ? " (" : "") + (persist ? "persistent" : "") + ((persist && observerCount > 0) ? ", " : "") + ( observerCount > 0  ? observerCount + " observer" + (observerCount == 1 ? "" : "s") : "" ) + ((persist || observerCount > 0) ? ")" : "") , "'" + keyName + "' = " + (printValue.contains( "\n" ) ? "\n" : "") + printValue );
            }
        }
        Logger.DIRECT.i( "Property Log", "END OF PROPERTY LOG ============================" );
    }
}
