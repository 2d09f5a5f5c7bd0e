/*
 * Fluent item-adding interface for an options submenu. Each add method either accepts a ready
 * ActivityOptionsMenuItemSpecs item or creates a new one, then passes it to __addOption and
 * returns that call's TSelf result so calls can be chained. Initializer overloads create a fresh
 * spec, let the caller configure it, and then add it. Label-based overloads wrap that step in an
 * initializer that sets the label and a click handler or bound property. The enum helpers build a
 * multi-option spec from every constant of an enum class.
 */
package com.misarel.mx.android.uiUtil.guiBuilding;

import com.misarel.mx.java.EnumOps;
import com.misarel.mx.java.IProperty;
import com.misarel.mx.java.interfaces.IReturnsSelf;
import com.misarel.mx.java.interfaces.Initializer;

public interface IActivityOptionsSubMenuBuilder<TSelf extends IActivityOptionsSubMenuBuilder<?>> extends IReturnsSelf<TSelf>
{
    public IActivityOptionsSubMenuBuilder<?> getSubMenuBuilder(String label);

    /**
     * Every default add method ends here, so whatever this returns is what chained calls continue
     * on.
     */
    TSelf __addOption(ActivityOptionsMenuItemSpecs<?> optionBuilder);

    //region Add items

    default public TSelf addAction(ActivityOptionsMenuItemSpecs.Action optionBuilder)
    {
        return __addOption(optionBuilder);
    }

    default public TSelf addAction(Initializer<ActivityOptionsMenuItemSpecs.Action> initializer)
    {
        // The spec is created here and handed to __addOption only after initialize returns, so
        // everything the caller sets is in place when it is added.
        ActivityOptionsMenuItemSpecs.Action newBuilder = new ActivityOptionsMenuItemSpecs.Action();
        initializer.initialize(newBuilder);
        return __addOption(newBuilder);
    }

    default public TSelf addAction(String label, ActivityOptionsMenuItemSpecs.Action.ClickHandler clickHandler)
    {
        // Delegates to the initializer overload, which creates the spec and adds it.
        return addAction((ActivityOptionsMenuItemSpecs.Action builder) ->
        {
            builder.setLabel(label);
            builder.setClickHandler(clickHandler);
        });
    }

    default public TSelf addToggle(Initializer<ActivityOptionsMenuItemSpecs.Toggle> initializer)
    {
        ActivityOptionsMenuItemSpecs.Toggle newBuilder = new ActivityOptionsMenuItemSpecs.Toggle();
        initializer.initialize(newBuilder);
        return __addOption(newBuilder);
    }

    default public TSelf addToggle(String label, IProperty<Boolean> affectedProperty)
    {
        // The toggle is tied to the given Boolean property, not to a click handler.
        return addToggle((ActivityOptionsMenuItemSpecs.Toggle builder) ->
        {
            builder.setLabel(label);
            builder.setAffectedProperty(affectedProperty);
        });
    }

    default public <TOption> TSelf addMultiOption(ActivityOptionsMenuItemSpecs.MultiOption<TOption> optionBuilder)
    {
        return __addOption(optionBuilder);
    }

    default public <TOption> TSelf addMultiOption(Initializer<ActivityOptionsMenuItemSpecs.MultiOption<TOption>> initializer)
    {
        // TOption is inferred from the initializer's declared parameter type.
        ActivityOptionsMenuItemSpecs.MultiOption<TOption> newBuilder = new ActivityOptionsMenuItemSpecs.MultiOption<>();
        initializer.initialize(newBuilder);
        return __addOption(newBuilder);
    }

    default public <TEnumOption extends Enum> TSelf addEnumOption(Class<TEnumOption> enumClass, String label, IProperty<TEnumOption> affectedProperty)
    {
        return addMultiOption((ActivityOptionsMenuItemSpecs.MultiOption<TEnumOption> builder) ->
        {
            builder.setLabel(label);
            builder.setAffectedProperty(affectedProperty);
            // getEnumConstants returns the constants in declaration order, so an enum {LOW, HIGH}
            // yields options LOW then HIGH; false is passed as the second argument.
            builder.setOptions(enumClass.getEnumConstants(), false);
            // Display names come from EnumOps::tryGetName.
            builder.setOptionDisplayNameFunc(EnumOps::tryGetName);
        });
    }

    default public <TEnumOption extends Enum> TSelf addEnumOptionNullable(Class<TEnumOption> enumClass, String label, IProperty<TEnumOption> affectedProperty)
    {
        return addMultiOption((ActivityOptionsMenuItemSpecs.MultiOption<TEnumOption> builder) ->
        {
            builder.setLabel(label);
            builder.setAffectedProperty(affectedProperty);
            // The only difference from addEnumOption is passing true to setOptions instead of
            // false.
            builder.setOptions(enumClass.getEnumConstants(), true);
            builder.setOptionDisplayNameFunc(EnumOps::tryGetName);
        });
    }

    //endregion
}
