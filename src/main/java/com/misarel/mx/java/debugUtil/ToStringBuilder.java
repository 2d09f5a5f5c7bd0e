/*
 * Builds a single-line or multi-line description of an object: a class display name followed by
 * braces that enclose header and value pairs. Callers configure the builder fluently, append
 * properties in display order, then call toString. toString requires that setRepresentedClass or
 * omitRepresentedClass was called first. Values are turned into text when appended, so later
 * changes to those objects do not show up, while separators are applied only at toString time. The
 * builder can be reused, because toString empties its internal StringBuilder but keeps the
 * property list.
 */
package com.misarel.mx.java.debugUtil;

import com.misarel.mx.java.ClassOps;
import com.misarel.mx.java.ObjectOps;
import com.misarel.mx.java.elements.primitive.Func;
import com.misarel.mx.java.exceptions.InvalidOperationException;
import com.misarel.mx.java.exceptions.NullArgumentException;
import com.misarel.mx.java.markerAnnotations.Nullable;

import java.util.ArrayList;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class ToStringBuilder
{
    private final StringBuilder internalStringBuilder = new StringBuilder();
    // Null while omitRepresentedClass is false means the builder is not yet configured, which
    // toString rejects.
    private Class representedClass;
    // Set only by omitRepresentedClass and cleared by setRepresentedClass, so whichever of the two
    // ran last wins.
    private boolean omitRepresentedClass;

    private final ArrayList<PropertyInfo> propertyLines = new ArrayList<>();
    private String propertyHeaderAndValueSeparator = "=";
    private String propertyLineSeparator = ", ";
    // In multi-line mode every property line, the first included, starts with a newline followed
    // by propertyLineSeparator.
    private boolean makeMultiLine;

    public ToStringBuilder setRepresentedClass( final Class arg )
    {
        if( arg == null )
        {
            throw new NullArgumentException();
        }

        this.representedClass = arg;
        this.omitRepresentedClass = false;
        return this;
    }

    public ToStringBuilder omitRepresentedClass()
    {
        this.representedClass = null;
        this.omitRepresentedClass = true;
        return this;
    }

    public ToStringBuilder makeMultiLine( final boolean option )
    {
        this.makeMultiLine = option;
        return this;
    }

    public ToStringBuilder makeMultiLine()
    {
        return this.makeMultiLine( true );
    }
    
    public ToStringBuilder overridePropertyHeaderAndValueSeparator( final String arg )
    {
        if( arg == null )
        {
            throw new NullArgumentException( "arg" );
        }

        this.propertyHeaderAndValueSeparator = arg;
        return this;
    }

    public ToStringBuilder overridePropertyLineSeparator( final String arg )
    {
        if( arg == null )
        {
            throw new NullArgumentException( "arg" );
        }

        this.propertyLineSeparator = arg;
        return this;
    }

    public ToStringBuilder appendProperty( final String header, @Nullable final Object value )
    {
        // The null check on header happens in PropertyInfo; a null value is allowed.
        this.propertyLines.add( new PropertyInfo( header, value ) );
        return this;
    }

    // Computes the value inside a guard against getters that throw; only Exception is caught, so
    // Errors still propagate.
    public ToStringBuilder appendPropertySafe( final String header, final Func<Object> valueFunc )
    {
        Object val;

        try
        {
            val = valueFunc.invoke();
        }
        catch( Exception ex )
        {
            // This message is a String, so PropertyInfo wraps it in double quotes as well, and the
            // inner quotes are not escaped.
            val = "(threw \"" + ClassOps.composeDisplayNameFor( ex.getClass() ) + "\")";
        }

        return this.appendProperty( header, val );
    }

    @Override
    public String toString()
    {
        final String singleLineSeparator = " " ;

        // Checked before anything is appended, so a misconfigured call leaves the builder
        // untouched.
        if( this.representedClass == null && !this.omitRepresentedClass )
        {
            throw new InvalidOperationException( "representedClass == null && !omitRepresentedClass" );
        }

        try
        {
            if( this.representedClass != null )
            {
                this.internalStringBuilder
                    .append( ClassOps.composeDisplayNameFor( this.representedClass ) );
            }

            // The space is appended even when the class is omitted, so the output then starts with
            // " {".
            this.internalStringBuilder
                .append( " " )
                .append( "{" )
                .append( this.makeMultiLine ?
                    ( "\n" + this.propertyLineSeparator )
                    : singleLineSeparator );
            
            if( this.propertyLines.size() > 0 )
            {
                // The first property gets no separator of its own, because the opening already
                // supplied one.
                this.internalStringBuilder.append( this.propertyLines.get( 0 ).toString( propertyHeaderAndValueSeparator ) );

                for( int ii = 1; ii < this.propertyLines.size(); ii++ )
                {
                    // Each later property gets a newline in multi-line mode, then
                    // propertyLineSeparator.
                    if( this.makeMultiLine )
                    {
                        this.internalStringBuilder.append( "\n" );
                    }

                    this.internalStringBuilder
                        .append( this.propertyLineSeparator )
                        .append( this.propertyLines.get( ii ).toString( propertyHeaderAndValueSeparator ) );
                }
            }

            // For a class displayed as Foo with a=1 and b="x", the single-line result is Foo {
            // a=1, b="x" }. The multi-line result puts "Foo {", ", a=1", ", b="x"" and "}" on
            // separate lines.
            this.internalStringBuilder.append( this.makeMultiLine ? "\n" : singleLineSeparator ).append( "}" );

            return this.internalStringBuilder.toString();
        }
        finally
        {
            this.internalStringBuilder.setLength( 0 ); // Clear out the used but cached StringBuilder instance.
        }
    }
    
    private static final class PropertyInfo
    {
        private final String header;
        private final String valueText;

        public PropertyInfo( final String header, @Nullable final Object value )
        {
            if( header == null )
            {
                throw new NullArgumentException( "header" );
            }

            this.header = header;

            if( value != null )
            {
                // Character values get single quotes and any CharSequence gets double quotes;
                // quotes inside the value are not escaped.
                if( Character.class.isAssignableFrom( value.getClass() ) )
                {
                    this.valueText = "'" + value + "'";
                }
                else if( CharSequence.class.isAssignableFrom( value.getClass() ) )
                {
                    this.valueText = "\"" + value + "\"";
                }
                else
                {
                    this.valueText = value.toString();
                }
            }
            else
            {
                // A null value takes the shared text from ObjectOps instead of calling toString.
                this.valueText = ObjectOps.NULL_REFERENCE_TO_STRING_RESULT;
            }
        }

        /**
         * Called by the outer toString with the builder's configured separator.
         */
        public String toString( final String headerAndValueSeparator )
        {
            return this.header + headerAndValueSeparator + this.valueText;
        }

        @Override
        public String toString()
        {
            // Falls back to the default "=" separator.
            return this.toString( "=" );
        }
    }
}
