package com.v3d.equalcore.internal.manager.guard.settings.model;

/*
 * This marker interface allows to make a link between all Settings :
 * Any class representing part of the settings implements SettingsModel.
 * This Marker may be use as a generic type constraint
 */
public interface SettingsModel
{
}
