/*
 * Describes a configuration property by a readable name, an optional default value and a
 * persistence flag. The key's simple name is resolved by reflection: it is the declared field of
 * the key's own runtime class that holds this key, so a name is found only when the key is stored
 * in such a field.
 */
package com.misarel.sdk.javalib.configuration;

import java.io.Serializable;
import java.lang.reflect.Field;

public class PropertyKey<DataType> {
    private String easyName;
    private DataType defaultValue;
    private boolean isPersistent;
    private String name;

    protected  PropertyKey <DataType> setEasyName(String easyName){
        this.easyName = easyName;
        return this;
    }

    public PropertyKey (String easyName) {
        setEasyName(easyName);
    }

    public PropertyKey(String easyName, DataType defaultValue) {
        setEasyName(easyName);
        setDefaultValue(defaultValue);
    }

    protected PropertyKey(){}

    protected PropertyKey<DataType> setDefaultValue(DataType defaultValue){
        this.defaultValue = defaultValue;
        return this;
    }

    public <SerializableDataKey extends PropertyKey<? extends Serializable>> SerializableDataKey makePersistent() {
        this.isPersistent = true;
        // Unchecked cast: the caller chooses the target type, and nothing checks that the data
        // type is Serializable.
        return (SerializableDataKey) this;
    }

    public String getEasyName(){
        return easyName;
    }

    public DataType getDefaultValue(){
        return this.defaultValue;
    }

    public boolean isPersistent () {
        return isPersistent;
    }

    public String getCanonicalName(){
        // For example, a key stored in field TIMEOUT of class Keys gives "Keys.TIMEOUT" with Keys'
        // package prefixed. If no field matches, the suffix is "null".
        return this.getClass().getCanonicalName() + "." + this.getSimpleName();
    }

    public String getSimpleName(){
        // resolve the name of the declared field holding this key once and cache it
        if (this.name == null) {
            // getDeclaredFields covers only fields declared on the runtime class, not inherited
            // ones. Private fields of a subclass throw IllegalAccessException when read from here,
            // so they are skipped.
            for (Field field : this.getClass().getDeclaredFields()) {
                try {
                    // Unless equals is overridden it compares identity, so the first field holding
                    // this same object wins. When no field matches, name stays null and the scan
                    // repeats on every call.
                    if (this.equals(field.get(this))) {
                        this.name = field.getName();
                        break;
                    }
                } catch (IllegalAccessException e) {
                    // inaccessible fields are skipped
                }
            }
        }
        return name;
    }
   
}
