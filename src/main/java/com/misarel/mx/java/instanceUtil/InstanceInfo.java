/*
 * Holds per-instance pool state: a flag for whether the instance can be lent.
 */
package com.misarel.mx.java.instanceUtil;

/**
 * Pool bookkeeping of one instance.
 */
final class InstanceInfo
{
    boolean isAvailable;
}
