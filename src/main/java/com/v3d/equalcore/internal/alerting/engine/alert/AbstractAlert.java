/*
 * Base for all alert kinds. It holds identity, timestamps, completion and active state, plus up to
 * six typed rule slots that are mirrored in a rules list. Subclasses fill the slots and bind a
 * cube data source in their constructors, then implement computeValue to turn queried data into a
 * ratio. Instances travel through a Parcel: writeToParcel and the Parcel constructor share one
 * fixed field order, and rebuildRules regenerates the list from whichever slots come back
 * non-null.
 */
package com.v3d.equalcore.internal.alerting.engine.alert;

import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.v3d.equalcore.external.EQService;
import com.v3d.equalcore.external.manager.alerting.alert.EQAlert;
import com.v3d.equalcore.external.manager.alerting.rule.EQAlertRuleBase;
import com.v3d.equalcore.external.manager.user.EQBillingPeriod;
import com.v3d.equalcore.internal.alerting.engine.rule.ApplicationRule;
import com.v3d.equalcore.internal.alerting.engine.rule.BaseRule;
import com.v3d.equalcore.internal.alerting.engine.rule.PeriodRule;
import com.v3d.equalcore.internal.alerting.engine.rule.ShowNotificationRule;
import com.v3d.equalcore.internal.alerting.engine.rule.SimRule;
import com.v3d.equalcore.internal.alerting.engine.rule.UseHistoricalDataRule;
import com.v3d.equalcore.internal.alerting.engine.rule.UsedValueRule;
import com.v3d.equalcore.internal.alerting.cube.AlertCursorSource;
import com.v3d.equalcore.internal.cube.CubeTable;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractAlert implements EQAlert {

    /**
     * Starts at -1 in both constructors until setId or the parcel supplies a real value.
     */
    protected long id;
    protected EQService service;
    protected String name;
    private double completion;
    private long creationDate;
    private long lastTriggeredDate;
    private boolean notificationEnabled = true;
    protected boolean active;

    /**
     * Stays null until setDataSource receives a table that is an AlertCursorSource; subclasses
     * retry the binding lazily in computeValue.
     */
    protected AlertCursorSource cursorSource;

    /**
     * Must list every non-null rule slot below. Subclass constructors add to it by hand, and
     * parcel restore replaces it through rebuildRules.
     */
    @NonNull
    List<BaseRule> rules = new ArrayList<>();

    UsedValueRule<?> alertRule;
    PeriodRule periodRule;
    ApplicationRule applicationRule;
    UseHistoricalDataRule useHistoricalDataRule;
    ShowNotificationRule showNotificationRule;
    SimRule simRule;

    public AbstractAlert() {
        id = -1;
    }

    /**
     * Rebuilds the rule list from the rules that are set.
     */
    private void rebuildRules() {
        // A fresh list is built each time, so earlier contents are dropped. The order is alert,
        // period, sim, application, historical data, then notification, skipping null slots.
        rules = new ArrayList<>();

        if (alertRule != null) {
            rules.add(alertRule);
        }

        if (periodRule != null) {
            rules.add(periodRule);
        }

        if (simRule != null) {
            rules.add(simRule);
        }

        if (applicationRule != null) {
            rules.add(applicationRule);
        }

        if (useHistoricalDataRule != null) {
            rules.add(useHistoricalDataRule);
        }

        if (showNotificationRule != null) {
            rules.add(showNotificationRule);
        }
    }

    /**
     * Set your alert id
     *
     * @param id: your new id
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * Set you last trigger date
     *
     * @param lastTriggeredDate: this triggered date
     */
    public void setLastTriggeredDate(long lastTriggeredDate) {
        this.lastTriggeredDate = lastTriggeredDate;
    }

    @Override
    public boolean canShowNotification() {
        // The rule and its Boolean value are both null-checked before unboxing, so a missing rule
        // or an unset value gives false rather than a NullPointerException.
        return notificationEnabled &&
                (showNotificationRule != null && showNotificationRule.getValue() != null)
                && showNotificationRule.getValue();
    }

    @Override
    public double getCompletion() {
        return completion;
    }

    @Override
    public long getCreationDate() {
        return creationDate;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public long getLastTriggeredDate() {
        return lastTriggeredDate;
    }

    @NonNull
    @Override
    public List<EQAlertRuleBase> getRules() {
        // Returns a new list so callers cannot add or remove rules in this alert; the rule objects
        // themselves are shared.
        return new ArrayList<EQAlertRuleBase>(rules);
    }

    @Override
    public EQService getService() {
        return service;
    }

    @Override
    public SimRule getSimRule() {
        return simRule;
    }

    @Override
    public void setCreationDate(long creationDate) {
        this.creationDate = creationDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The field order here must match the Parcel constructor exactly, and an ordinal of -1
        // stands for a null service.
        parcel.writeInt(service == null ? -1 : service.ordinal());
        parcel.writeString(name);
        parcel.writeDouble(completion);
        parcel.writeLong(creationDate);
        parcel.writeLong(lastTriggeredDate);
        parcel.writeByte(active ? (byte) 1 : (byte) 0);
        parcel.writeParcelable(alertRule, 0);
        parcel.writeParcelable(periodRule, 0);
        parcel.writeParcelable(applicationRule, 0);
        parcel.writeParcelable(useHistoricalDataRule, 0);
        parcel.writeParcelable(showNotificationRule, 0);
        parcel.writeParcelable(simRule, 0);
        parcel.writeByte(notificationEnabled ? (byte) 1 : (byte) 0);
        parcel.writeLong(id);
    }

    public void setCompletion(double completion) {
        this.completion = completion;
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public UsedValueRule<?> getAlertRule() {
        return alertRule;
    }

    @Override
    public ApplicationRule getApplicationRule() {
        return applicationRule;
    }

    @Override
    public PeriodRule getPeriodRule() {
        return periodRule;
    }

    @Override
    public ShowNotificationRule getShowNotificationRule() {
        return showNotificationRule;
    }

    @Override
    public UseHistoricalDataRule getUseHistoricalDataRule() {
        return useHistoricalDataRule;
    }

    public String getName() {
        return name;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotificationEnabled(boolean notificationEnabled) {
        this.notificationEnabled = notificationEnabled;
    }

    protected AbstractAlert(Parcel parcel) {
        id = -1;
        int serviceOrdinal = parcel.readInt();
        // The ordinal indexes EQService.values(), so the enum order must be the same on the
        // writing and reading sides.
        service = serviceOrdinal == -1 ? null : EQService.values()[serviceOrdinal];
        name = parcel.readString();
        completion = parcel.readDouble();
        creationDate = parcel.readLong();
        lastTriggeredDate = parcel.readLong();
        active = parcel.readByte() != 0;
        // Each nested rule is read with this class's loader and comes back null when null was
        // written.
        alertRule = parcel.readParcelable(getClass().getClassLoader());
        periodRule = parcel.readParcelable(getClass().getClassLoader());
        applicationRule = parcel.readParcelable(getClass().getClassLoader());
        useHistoricalDataRule = parcel.readParcelable(getClass().getClassLoader());
        showNotificationRule = parcel.readParcelable(getClass().getClassLoader());
        simRule = parcel.readParcelable(getClass().getClassLoader());

        // Rebuilt right after the rule slots are read, because the parcel carries only the slots
        // and not the list.
        rebuildRules();

        notificationEnabled = parcel.readByte() != 0;

        // Read last to match writeToParcel, which writes the id after the notification flag.
        id = parcel.readLong();
    }

    void setDataSource(CubeTable dataSource) {
        // Any other table type is ignored, which leaves the previous cursorSource, possibly null,
        // in place.
        if (dataSource instanceof AlertCursorSource) {
            this.cursorSource = (AlertCursorSource) dataSource;
        }
    }

    /**
     * Returns the alert's current value as a ratio from its threshold rule; a null period is
     * passed on as is.
     */
    public abstract double computeValue(@Nullable EQBillingPeriod period);
}
