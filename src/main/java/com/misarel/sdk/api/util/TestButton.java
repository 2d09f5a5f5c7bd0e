/*
 * Pairs a button label with the action that runs in an ApmActivity when the button is pressed.
 */
package com.misarel.sdk.api.util;

/**
 * One button of the SDK's test screen.
 */
public abstract class TestButton {
    public final String label;

    public TestButton(String label) {
        this.label = label;
    }

    public abstract void onPressed(ApmActivity activity);
}
