/*
 * Holds a set of boolean-returning functions and answers all-true, all-false, any-true and
 * any-false queries by calling each function afresh on every query. Each query returns null when
 * the set is empty, so callers must handle null as "no conditions" before unboxing. Functions that
 * are equal under HashSet rules are stored once, and iteration order is unspecified, so a query
 * stops at whichever function settles the answer first.
 */
package com.misarel.mx.java.evaluationUtil;

import com.misarel.mx.java.elements.primitive.Func;

import java.util.HashSet;

public final class ConditionSet
{
    private final HashSet<Func<Boolean>> elements = new HashSet<>();
    
    
    public void add(Func<Boolean> item) { elements.add(item); }
    public void remove(Func<Boolean> item) { elements.remove(item); }
    
    public Boolean areAllTrue()
    {
        if(elements.isEmpty())
            return null;
        
        for(Func<Boolean> func : elements)
        {
            if(!func.invoke()) return false;
        }
        return true;
    }
    public Boolean areAllFalse()
    {
        if(elements.isEmpty())
            return null;
        
        for(Func<Boolean> func : elements)
        {
            if(func.invoke()) return false;
        }
        return true;
    }
    
    public Boolean isAnyTrue()
    {
        if(elements.isEmpty())
            return null;
        
        for(Func<Boolean> func : elements)
        {
            if(func.invoke()) return true;
        }
        return false;
    }
    public Boolean isAnyFalse()
    {
        if(elements.isEmpty())
            return null;
        
        for(Func<Boolean> func : elements)
        {
            if(!func.invoke()) return true;
        }
        return false;
    }
}
