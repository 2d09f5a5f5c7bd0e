/*
 * Screen that lists the offer providers for one offer type in a two-column grid. onCreate reads
 * the type from the intent, sets the toolbar title, then downloads offers. Success or failure both
 * install an adapter built by initOfferProviders, which also initializes each provider. Tapping a
 * provider opens a confirmation dialog, and on continue the provider is invoked, with a toast when
 * it reports failure.
 */
package com.misarel.offer.core.engine.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.misarel.mx.java.apm.ApmTag;
import com.misarel.offer.api.OfferProvider;
import com.misarel.offer.api.OfferService;
import com.misarel.offer.api.Offers;
import com.misarel.offer.api.Type;
import com.misarel.offer.core.engine.adapter.PartnerListAdapter;
import com.misarel.offer.core.engine.utils.UserAction;
import com.misarel.sdk.androidlib.rest.SimpleCallback;
import com.misarel.sdk.api.MisarelSdk;
import com.misarel.sdk.api.Sdk;
import com.misarel.sdk.api.util.ApmAppActivity;
import com.misarel.sdk.api.util.LifecycleServiceCallback;
import com.misarel.sdk.javalib.callbacks.ServiceFailure;
import com.misarel.sdk.oem.byu.R;

import java.util.ArrayList;
import java.util.List;

public class OfferListActivity extends ApmAppActivity {

  /**
   * Intent extra key that the launching code must use to pass a Type name.
   */
  private final String OFFER_TYPE = "OFFER_TYPE";
  private OfferService service;
  private Type offerType;
  private Offers offers;
  private Toolbar toolbar;
  private TextView offerListDescription;
  private ProgressBar progressBar;
  private RecyclerView recyclerView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_offer_list);


    // Type.valueOf throws when the extra is missing or names no constant, so the screen cannot
    // start without a valid type.
    offerType = Type.valueOf(getIntent().getStringExtra(OFFER_TYPE));

    initToolbar();
    offerListDescription = findViewById(R.id.offerListDescription);
    progressBar = findViewById(R.id.offerListProgressbar);

    recyclerView = (RecyclerView) findViewById(R.id.partnerList);
    GridLayoutManager gridLayoutManager =
            new GridLayoutManager(this, 2);
    recyclerView.setLayoutManager(gridLayoutManager);
    recyclerView.setHasFixedSize(true);

    downloadOffers();
  }

  /**
   * The spinner is shown before the request and hidden in both outcomes. The click listener is
   * attached only on success.
   */
  private void downloadOffers() {
    progressBar.setVisibility(View.VISIBLE);

    MisarelSdk.get(OfferService.class).downloadOffers(new LifecycleServiceCallback<Offers>() {

      @Override
      public void onSuccess(Offers offers) {

        OfferListActivity.this.offers = offers;
        PartnerListAdapter adapter = new PartnerListAdapter(OfferListActivity.this, initOfferProviders());
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener((view, partner, position) -> {

          System.out.println("DebugInfo: " + Sdk.env().getAppInfo());
          System.out.println("DebugInfo: " + Sdk.env().getApplication().getPackageName());
          initPartnerItemClickListener(partner);

        });

        // Hidden here on success and in onFailure on failure.
        progressBar.setVisibility(View.GONE);
      }

      @Override
      public void onFailure(ServiceFailure failure) {
        super.onFailure(failure);
        // Here offers keeps its earlier value; on a first load it is still null, so the grid is
        // empty.
        recyclerView.setAdapter(new PartnerListAdapter(OfferListActivity.this, initOfferProviders()));
        progressBar.setVisibility(View.GONE);
      }
    });
  }

  /**
   * Nothing happens if the user cancels; on continue, the provider is invoked with this activity.
   * An exception thrown by invoke is caught and only printed.
   */
  private void initPartnerItemClickListener(OfferProvider partner) {

    showOfferConfirmationDialog(getString(R.string.sdk_offer_provider_confirmation_message), new SimpleCallback<Boolean>() {
      @Override
      public void invoke(Boolean cancelPressed) {

        // The flag is true for the cancel button and false for continue.
        if (cancelPressed) return;

        try {
          partner.invoke(OfferListActivity.this, new LifecycleServiceCallback<OfferProvider>() {
            @Override
            public void onFailure(ServiceFailure failure) {
              Sdk.env().toast(OfferListActivity.this.getString(R.string.sdk_offerwall_not_ready), Toast.LENGTH_SHORT);
            }

            @Override
            public void invoke(OfferProvider result) {

            }
          });
        } catch (Exception e) {
          System.out.println("Something went wrong");
        }
      }
    });
  }

  /**
   * The callback receives true from the negative button and false from the positive one.
   */
  private void showOfferConfirmationDialog(String msg, SimpleCallback<Boolean> callback) {

    MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(this, R.style.MaterialAlertDialog_Rounded);
    dialogBuilder.setMessage(msg);

    dialogBuilder.setNegativeButton(getString(R.string.sdk_cancel).toUpperCase(), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        callback.invoke(true);
      }
    });

    dialogBuilder.setPositiveButton(getString(R.string.sdk_continue).toUpperCase(), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        callback.invoke(false);
      }
    });

    AlertDialog dialog = dialogBuilder.create();
    dialog.show();
    // getButton returns the button only once the dialog has been shown, so this must follow
    // show().
    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));
  }

  /**
   * The title is cleared first, so any type other than the three checked keeps an empty title. The
   * back arrow finishes the activity.
   */
  private void initToolbar() {
    toolbar = findViewById(R.id.sdk_toolbar);
    toolbar.setTitle("");
    if (offerType == Type.SURVEYS) {
      toolbar.setTitle(R.string.surveys);
    }
    if (offerType == Type.REWARDED_VIDEOS) {
      toolbar.setTitle(R.string.rewarded_video);
    }
    if (offerType == Type.OFFERWALLS) {
      toolbar.setTitle(R.string.offers);
    }

    setSupportActionBar(toolbar);
    toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_nav_arrow_back));
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });
  }

  @Override
  public void onResume() {
    // Opens the monitoring session and tags it before the superclass resume runs.
    createFragmentSession("Offer List Page Enterd");

    addTagToSpan(ApmTag.USER_ACTION , UserAction.VISIT_HOME_PAGE.name());

    super.onResume();
  }

  /**
   * Returns an empty list when no offers have been downloaded. Each provider of the current type
   * is initialized with a null callback as it is added, so every rebuild initializes the providers
   * again.
   */
  private List<OfferProvider> initOfferProviders() {

    List<OfferProvider> result = new ArrayList<>();

    if (offers != null) {

      for (OfferProvider offerProvider : offers.getOfferProviders(offerType)) {
        result.add(offerProvider);

        offerProvider.initialize(OfferListActivity.this, null);
      }
    }

    return result;
  }
}
