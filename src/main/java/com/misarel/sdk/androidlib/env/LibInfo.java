/*
 * Scans the given reflected fields for the static names LIB_VERSION, LIB_BUILD, LIB_NAME,
 * LIB_COMMIT and LIB_MINIFIED and copies their values into properties exported to JSON and logs.
 * Each name is checked in its own try block, so a bad or missing field leaves only its own
 * property null while the rest are still read.
 */
package com.misarel.sdk.androidlib.env;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.misarel.mx.java.data.Loggable;
import com.misarel.mx.java.data.RestObject;

import java.lang.reflect.Field;

public class LibInfo implements RestObject
{
    @JsonProperty @Loggable
    private String name;
    @JsonProperty @Loggable
    private String version;
    @JsonProperty @Loggable
    private Integer build;
    @JsonProperty @Loggable
    private String commit;
    @JsonProperty @Loggable
    private Boolean minified;

    public String getName()
    {
        return name;
    }

    public String getVersion()
    {
        return version;
    }

    public Integer getBuild()
    {
        return build;
    }

    public String getCommit()
    {
        return commit;
    }

    public Boolean getMinified()
    {
        return minified;
    }

    /**
     * field.get(null) reads a static value. An instance field or a value of the wrong type throws,
     * and the empty catch swallows it.
     */
    public LibInfo(Field[] fields)
    {
        for (Field field : fields)
        {
            try
            {
                if (field.getName().equals("LIB_VERSION"))
                {

                    this.version = (String) field.get(null);
                }
            } catch (Exception e) { }
            try
            {
                if (field.getName().equals("LIB_BUILD"))
                {
                    // The build comes in as a string. Null becomes "0" and so build 0, "12"
                    // becomes 12, and a non-numeric value such as "12a" throws
                    // NumberFormatException, which leaves build null.
                    String build = (String) field.get(null);
                    if (build == null)
                        build = "0";
                    this.build = Integer.valueOf(build);
                }
            } catch (Exception e) { }
            try
            {
                if (field.getName().equals("LIB_NAME"))
                {

                    this.name = (String) field.get(null);
                }
            } catch (Exception e) { }
            try
            {
                if (field.getName().equals("LIB_COMMIT"))
                {

                    this.commit = (String) field.get(null);
                }
            } catch (Exception e) { }
            try
            {
                if (field.getName().equals("LIB_MINIFIED"))
                {
                    // Must be a Boolean static; any other type fails the cast and leaves minified
                    // null.
                    this.minified = (Boolean) field.get(null);
                }
            } catch (Exception e) { }
        }
    }
}
