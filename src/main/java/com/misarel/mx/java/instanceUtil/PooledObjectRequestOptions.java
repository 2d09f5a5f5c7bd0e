package com.misarel.mx.java.instanceUtil;

import com.misarel.mx.java.elements.primitive.Action1;
import com.misarel.mx.java.elements.primitive.Func;
import com.misarel.mx.java.elements.primitive.Func1;
import com.misarel.mx.java.markerAnnotations.Nullable;

/**
 * How ObjectPool picks, creates and prepares the instance it hands out; every part is optional.
 */
public final class PooledObjectRequestOptions<T>
{
    /** Whether an available instance may be taken. */
    @Nullable public Func1<T, Boolean> meetsRequirementsFunc;
    /** Among qualifying instances, the highest score is taken. */
    @Nullable public Func1<T, Integer> existingInstanceScoreFunc;
    /** Creates a new instance when none qualifies. */
    @Nullable public Func<T> newCustomInstanceFunc;
    /** Prepares the instance before it is handed out. */
    @Nullable public Action1<T> providedInstanceHandler;
}
