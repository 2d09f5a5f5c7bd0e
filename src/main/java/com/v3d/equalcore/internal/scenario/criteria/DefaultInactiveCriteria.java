package com.v3d.equalcore.internal.scenario.criteria;

/**
 * Inactive criteria that matches all
 */
public class DefaultInactiveCriteria extends InactiveMatchAllCriteria {
}
