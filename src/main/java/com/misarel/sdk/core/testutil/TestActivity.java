/*
 * Shows a debug screen with one button per standard TestButton; each press runs that button's
 * action with this activity.
 */
package com.misarel.sdk.core.testutil;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.misarel.sdk.api.util.ApmActivity;
import com.misarel.sdk.api.util.TestButton;
import com.misarel.sdk.oem.byu.R;

public class TestActivity extends ApmActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TestButtons testButtons = new TestButtons();

        // The layout must be set before the container lookup, or findViewById would find nothing.
        setContentView(R.layout.sdk_test);
        LinearLayout buttonList = findViewById(R.id.testButtonListLayout);

        for (TestButton button : testButtons.list) {
            Button b = new Button(this);
            b.setText(button.label);
            b.setOnClickListener(v -> button.onPressed(this));
            // Buttons are appended in list order; -1 and -2 are MATCH_PARENT width and
            // WRAP_CONTENT height.
            buttonList.addView(b, -1, -2);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
