/*
 * Shows a dialog listing the stored servers; tapping one activates it through ServerList and then
 * asks whether to restart the app for the change to take effect.
 */
package com.misarel.sdk.core.server;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.misarel.mx.android.ContextOps;
import com.misarel.mx.java.Property;

public class ServerSelectionFragment extends DialogFragment
{
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        return new AlertDialog.Builder(getActivity())
            .setTitle("Select Server")
            .setItems(
                ServerList.get().getServerList(),
                (dialog, i) ->
                {
                    // The tapped position i becomes serverId i + 1, so the first item activates
                    // serverId 1; this matches only while the ids listed in serverId order run 1,
                    // 2, 3 without gaps.
                    ServerList.get().activate(i + 1);
                    onAfterSelectionMade();
                }
            )
            .create();
    }

    private void onAfterSelectionMade()
    {
        // The holder lets the Yes handler reach the dialog, which is built in the same expression
        // that defines the handler, to obtain a context for the restart.
        Property<AlertDialog> question
            = Property.newNullable();
        question.set(new AlertDialog.Builder(getActivity())
            .setTitle("Would you like to restart the application?")
            .setMessage("This will also wipe the Schedule Database. "
                + "After restart, Schedules will be loaded from the "
                + "selected server.")
            .setPositiveButton("Yes", (dialog, i) ->
            {
                // Restart application for activated server to take effect
                ContextOps.forceFullApplicationRestart(
                    question.get().getContext());
            })
            .setNegativeButton("No", (dialog, i) ->
            {
                // Declining only closes the question; the new server stays active without a
                // restart.
                dialog
                    .dismiss();
            })
            .setCancelable(false)
            .create());
        question.get().show();
    }

}
