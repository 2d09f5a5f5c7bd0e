package com.v3d.equalcore.internal.tasks;

/**
 * Marker for task configuration objects.
 */
public interface TaskConfiguration {}
