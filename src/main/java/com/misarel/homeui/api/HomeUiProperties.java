/*
 * Typed keys for home screen settings; SHOP_TUTORIAL_OVERLAY defaults to true and is marked
 * persistent through makePersistent.
 */
package com.misarel.homeui.api;

import com.misarel.sdk.javalib.configuration.PropertyKey;

/**
 * Property keys of the home screens.
 */
public class HomeUiProperties<DataType> extends PropertyKey<DataType> {

    public static final PropertyKey<Boolean> SHOP_TUTORIAL_OVERLAY = new HomeUiProperties<Boolean>("ShopTutorialOverlay", true).makePersistent();

    public HomeUiProperties(String easyName, DataType defaultValue) {
        super(easyName, defaultValue);
    }
}
