/*
 * Empty type that RadioProvider creates once and passes to every collector.
 */
package com.v3d.equalcore.internal.provider.radio;

public class RadioContext {
}
