/*
 * Read access to a circle in float coordinates, with an Editable sub-interface that adds setters.
 */
package com.misarel.mx.java.geometry;

public interface ICircle2f
{
    float getCenterX();
    float getCenterY();
    float getRadius();

    interface Editable extends ICircle2f
    {
        void setCenterX(float value);
        void setCenterY(float value);
        void setRadius(float value);
    }
}
