/*
 * Shows a detail screen for one ad. The title joins two values read from the ad, and the body text
 * is a report built in populateReport. The report button and the share menu item both pass the ad
 * and this activity to the same sdk.ac().a call, which receives true from the button and false
 * from the menu. bind must supply the ad and sdk before onCreate runs, because onCreate reads
 * both.
 */
package com.applovin.impl.creativedebugger.detail;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.applovin.impl.a.a.a.a_2;
import com.applovin.impl.sdk.o;
import com.applovin.impl.sdk.utils.p;
import com.applovin.sdk.R;
import com.dynatrace.android.callback.Callback;

public class AdDetailActivity
    extends Activity
{
    private TextView emailReportView;
    private Button reportAdButton;
    private a_2 ad;
    private o sdk;

    //
    // Business
    //

    public void bind(a_2 ad, o sdk)
    {
        this.ad = ad;
        this.sdk = sdk;
    }

    //
    // Activity Methods
    //

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // ad is read here, so bind must already have been called or this line throws.
        setTitle(ad.a() + " - " + ad.b());
        setContentView(R.layout.creative_debugger_displayed_ad_detail_activity);
        // populateReport looks up its TextView, so it must run after setContentView, or
        // findViewById finds no view.
        populateReport();
        reportAdButton = (Button) findViewById(R.id.report_ad_button);
        reportAdButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                Callback.onClick_ENTER(v);
                // The finally block runs EXIT even if the call throws, so every ENTER stays paired
                // with an EXIT.
                try
                {
                    sdk.ac().a(ad, AdDetailActivity.this, true);
                }
                finally
                {
                    Callback.onClick_EXIT();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.creative_debugger_displayed_ad_activity_menu, menu);
        // Returning true makes the inflated menu, including the share item, visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        Callback.onOptionsItemSelected_ENTER(menuItem);
        try
        {
            if (R.id.action_share == menuItem.getItemId())
            {
                sdk.ac().a(ad, this, false);
                return true;
            }
            else
            {
                // Items other than share fall through to the default Activity handling.
                return super.onOptionsItemSelected(menuItem);
            }
        }
        finally
        {
            Callback.onOptionsItemSelected_EXIT();
        }
    }

    //
    // Render Screen
    //

    private void populateReport()
    {
        final p report = new p();
        report.a(sdk.ac().a(ad));

        final String bidResponse = sdk.ac().b(ad.c());
        // The preview header and body are appended only when a bid response is found; a null
        // result leaves just the base report.
        if (bidResponse != null)
        {
            report.a("\nBid Response Preview:\n");
            report.a(bidResponse);
        }

        emailReportView = (TextView) findViewById(R.id.email_report_tv);
        emailReportView.setText(report.toString());
        emailReportView.setTextColor(Color.BLACK);
    }
}
