/*
 * Passes the enum's constants, in declaration order, to the multi-option builder with Enum::name
 * as the label function, optionally adding a null choice.
 */
package com.misarel.mx.android.debugUtil.ui;

import android.content.Context;

/**
 * The editor's spinner field over the constants of an enum, shown by name.
 */
public final class EditorGuiEnumFieldBuilder<TEnum extends Enum> extends EditorGuiMultiOptionFieldBuilder<TEnum>
{
    public EditorGuiEnumFieldBuilder(Context ctx, Class<TEnum> enumClass, boolean includeNullOption)
    {
        super(ctx, enumClass.getEnumConstants(), includeNullOption, Enum::name);
    }
}
