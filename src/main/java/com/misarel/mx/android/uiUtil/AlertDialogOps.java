/*
 * Shows a notice AlertDialog whose title and message a caller fills in through INoticeProperties.
 * Dismissal is through a neutral OK button.
 */
package com.misarel.mx.android.uiUtil;

import android.app.Activity;
import android.app.AlertDialog;

import com.misarel.mx.java.interfaces.Initializer;

public final class AlertDialogOps {
	@SuppressWarnings("unused")
	private AlertDialogOps() {
	}

	public static void showNotice(Activity activity, Initializer<INoticeProperties> propertiesInitializer) {
		// The caller's initializer receives a CommonProperties, but INoticeProperties exposes only
		// title and message.
		show(activity, propertiesInitializer.initialize(new CommonProperties()),
				builder -> builder.setNeutralButton("OK", (dialog, which) -> dialog.dismiss()));
	}

	/**
	 * Common fields are applied first. miscInitializer then adds the dialog-specific buttons, and
	 * the dialog is shown on the given activity.
	 */
	private static void show(Activity activity, CommonProperties properties, Initializer<AlertDialog.Builder> miscInitializer) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(properties.titleText);
		builder.setMessage(properties.messageText);
		Boolean isCancelable;
		// A null isCancelable leaves the builder's default cancel behavior untouched.
		if ((isCancelable = properties.isCancelable) != null) {
			builder.setCancelable(isCancelable);
		}

		miscInitializer.initialize(builder);
		builder.show();
	}

	private final static class CommonProperties implements INoticeProperties {
		public String titleText;
		public String messageText;
		public Boolean isCancelable;

		@Override
		public void setTitleText(String arg) {
			titleText = arg;
		}

		@Override
		public void setMessageText(String arg) {
			messageText = arg;
		}
	}

	public interface INoticeProperties {
		void setTitleText(String arg);

		void setMessageText(String arg);
	}
}
