/*
 * Shows the SDK debug menu. It inflates a container layout, inserts an EditorGuiLayout into the
 * contentDest view, and lets the debug service's shared menu builder fill that GUI. When the app
 * is not debuggable, the menu is still built, but a dialog covers it, and both the OK button and
 * cancelling the dialog finish the activity.
 */
package com.misarel.sdk.api.debug;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.misarel.mx.android.ContextOps;
import com.misarel.mx.android.debugUtil.ui.EditorGuiLayout;
import com.misarel.sdk.api.MisarelSdk;
import com.misarel.sdk.oem.byu.R;

public final class SdkDebugMenuActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(null); // Prevent state restoration
		setContentView(R.layout.sdk_debug_menu_activity);

		EditorGuiLayout gui = new EditorGuiLayout(this);
		((ViewGroup) this.findViewById(R.id.contentDest)).addView(gui.getRootView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		MisarelSdk.get(SdkDebugService.class).getSharedActivityDebugMenuBuilder().populateEditorGuiLayout(this, gui);

		// This check runs after the menu has been populated, so the dialog is the only thing that
		// keeps release builds from using the menu.
		if (!ContextOps.isDebuggable(this)) {
			(new AlertDialog.Builder(this))
				.setMessage("SDK debug menu activity not available in release builds.")
				.setOnCancelListener(dialog -> this.finish())
				.setNeutralButton("OK", (dialog, which) -> {
					dialog.dismiss();
					this.finish();
				})
				.show();
		}
	}
}
