package com.v3d.equalcore.external.manager.alerting.rule;

/**
 * Whether an alert shows a notification when it triggers.
 */
public interface EQShowNotificationRule extends EQAlertRuleBase<Boolean> {
}
