/*
 * A Jackson ObjectMapper that serializes only members marked with the Loggable annotation. It
 * produces indented output and does not fail on types that end up with no serializable properties.
 */
package com.misarel.mx.java.data;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyName;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.introspect.Annotated;
import com.fasterxml.jackson.databind.introspect.AnnotatedMember;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;

public class LoggableObjectMapper extends ObjectMapper
{
    public LoggableObjectMapper()
    {
        this.enable( SerializationFeature.INDENT_OUTPUT );
        // Needed because a type with no Loggable members serializes as an empty bean, which would
        // otherwise raise an error.
        this.configure( SerializationFeature.FAIL_ON_EMPTY_BEANS, false );
        this.setAnnotationIntrospector( new JacksonAnnotationIntrospector()
        {
            @Override
            public boolean hasIgnoreMarker( AnnotatedMember m )
            {
                // Inverts Jackson's usual rule: any member without Loggable is ignored.
                return _findAnnotation( m, Loggable.class ) == null;
            }

            @Override
            public PropertyName findNameForSerialization( Annotated a )
            {
                Loggable loggable = _findAnnotation( a, Loggable.class );
                if( loggable != null )
                {
                    // The annotation's value becomes the JSON property name; returning null for
                    // unannotated elements leaves naming to Jackson's defaults.
                    return PropertyName.construct( loggable.value() );
                }
                return null;
            }
        } );
    }
}
