/*
 * Runs a screen that shows and destroys one banner or MREC placement and tracks each action as an
 * event. Tapping show resets the views, builds a BANNER MediationRequest sized from the IS_MREC
 * argument and hands it to v. It then submits a show event. Tapping destroy passes the placement
 * id to v, submits a destroy event and returns the views to the ready state through g(). f() and
 * i() set and clear a w3 holding this fragment in lh.a.j().f. d() lets the MREC overlay be
 * dismissed, which also destroys the banner.
 */
package com.fyber.offerwall

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.fyber.fairbid.ads.Banner
import com.fyber.fairbid.ads.banner.BannerOptions
import com.fyber.fairbid.ads.banner.BannerSize
import com.fyber.fairbid.internal.Constants
import com.fyber.fairbid.mediation.request.MediationRequest
import com.fyber.fairbid.sdk.R

class v3 : wf() {

    /**
     * Obtained once when the fragment is created; every show and destroy request in this class
     * goes through it.
     */
    val v: q3 = lh.a.d()

    lateinit var showPlacementButton: View
    lateinit var destroyPlacementButton: View
    lateinit var bannerSpacePlaceHolderView: View
    lateinit var progressSpinnerPlacementShow: View
    lateinit var mrecOverlay: View
    lateinit var mrecPlaceholder: ViewGroup
    lateinit var destroyMrecBannerButton: Button

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
                R.layout.fb_fragment_banner_placement_details,
                container,
                false
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Tears down the banner identified by c().f whenever the view is destroyed, on top of any
        // explicit destroy tap.
        Banner.destroy(c().f)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // g() at the end of this method reads several of these views, so all of them must be bound
        // first; reading a lateinit field before assignment throws
        // UninitializedPropertyAccessException.
        showPlacementButton = view.findViewById(R.id.show_button)
        destroyPlacementButton = view.findViewById(R.id.destroy_button)
        progressSpinnerPlacementShow = view.findViewById(R.id.instance_status)
        mrecOverlay = view.findViewById(R.id.fb_mrec_overlay)
        destroyMrecBannerButton = view.findViewById(R.id.fb_mrec_banner_destroy_button)
        mrecPlaceholder = view.findViewById(R.id.fb_mrec_placeholder)
        bannerSpacePlaceHolderView = view.findViewById(R.id.fb_banner_placeholder)

        showPlacementButton.setOnClickListener {
            // Resets the screen before every show, so a repeated tap starts again from the hidden
            // overlay and the disabled destroy button.
            g()
            a(arguments.getBoolean("IS_MREC"))
        }
        destroyPlacementButton.setOnClickListener {
            l()
        }
        destroyMrecBannerButton.setOnClickListener {
            // The overlay is hidden here, and l() then destroys the banner and runs g(), which
            // hides it again as part of the reset.
            mrecOverlay.visibility = View.GONE
            l()
        }
        g()
    }

    override fun k() {
        h()
        j()
        // a() runs only when a.a returns null for the PLACEMENT_NAME argument.
        if (a.a(arguments.getString("PLACEMENT_NAME")) == null) {
            a()
        }
    }


    override fun e() = Unit

    fun a(isMrec: Boolean) {
        // The spinner stays visible and show stays disabled until g() or m() resets them.
        progressSpinnerPlacementShow.visibility = View.VISIBLE
        showPlacementButton.isEnabled = false
        showPlacementButton.setBackgroundResource(R.drawable.fb_ts_button_background_disabled)

        val placementId = c().b
        // Only BANNER placements are handled; any other ad type throws RuntimeException, so this
        // fragment must be opened only for banner placements.
        when (c().c) {
            Constants.AdType.BANNER -> {
                val mediationRequest =
                        MediationRequest(Constants.AdType.BANNER, placementId)
                mediationRequest.setExecutorService(lh.a.k())

                // With IS_MREC true the size is BannerSize.MREC, and with false it is
                // BannerSize.SMART; adaptive is turned on in both cases.
                mediationRequest.internalBannerOptions =
                        BannerOptions().withSize(
                                if (isMrec) BannerSize.MREC else BannerSize.SMART
                        ).setAdaptive(true).internalOptions

                mediationRequest.setTestSuiteRequest()
                mediationRequest.setAdUnitId(b().a)
                if (isMrec) {
                    // Show the MREC overlay once the banner has been displayed successfully
                    mediationRequest.addFirstDisplayEventListener { result, _ ->
                        if (result?.isSuccess() == true) {
                            mrecOverlay.visibility = View.VISIBLE
                        }
                    }
                    // Only MREC requests get mrecPlaceholder as their container; a SMART request
                    // gets no container here.
                    mediationRequest.internalBannerOptions?.setContainer(mrecPlaceholder)
                }
                v.a(activity, mediationRequest)

                // The show event is built and submitted right after the request is handed to v,
                // without waiting for any display result.
                val reporter = lh.b.a()
                val adType = c().c
                val event = reporter.a.a(w1.TEST_SUITE_SHOW_FROM_PLACEMENT_SCREEN)
                val eventData = f0(null, null, g0.a(adType), placementId, null, null)
                eventData.a = false
                event.d = eventData
                reporter.g.a(event, false)
            }
            else -> throw RuntimeException(
                    "Unsupported ad type ${c().c} trying to be displayed in incompatible Fragment"
            )
        }
    }

    override fun g() {
        super.g()
        progressSpinnerPlacementShow.visibility = View.GONE
        mrecOverlay.visibility = View.GONE
        bannerSpacePlaceHolderView.visibility = View.GONE
        destroyPlacementButton.isEnabled = false
        destroyPlacementButton.setBackgroundResource(R.drawable.fb_ts_button_background_disabled)
        showPlacementButton.isEnabled = true
        showPlacementButton.setBackgroundResource(R.drawable.fb_ts_button_background_default)
    }

    fun l() {
        when (c().c) {
            Constants.AdType.BANNER -> {
                // Destroys through v using the placement id c().b, while onDestroyView passes
                // c().f to Banner.destroy.
                v.a(c().b)

                val reporter = lh.b.a()
                val placementId = c().b
                val adType = c().c
                val event = reporter.a.a(w1.TEST_SUITE_DESTROY_FROM_PLACEMENT_SCREEN)
                val eventData = f0(null, null, g0.a(adType), placementId, null, null)
                eventData.a = false
                event.d = eventData
                reporter.g.a(event, false)

                // Returns the screen to the ready state only after the destroy and its event have
                // been submitted.
                g()
            }
            else -> throw RuntimeException("Unsupported ad type ${c().c} " +
                    "trying to destroyed in incompatible Fragment"
            )
        }
    }

    override fun f() {
        // i() later clears this same field by setting it to null.
        lh.a.j().f.set(w3(this))
    }

    override fun i() {
        lh.a.j().f.set(null)
    }

    fun m() {
        // Unlike g(), this reset leaves the MREC overlay's visibility unchanged.
        wf.a(yf(this))
        progressSpinnerPlacementShow.visibility = View.GONE
        bannerSpacePlaceHolderView.visibility = View.GONE
        destroyPlacementButton.isEnabled = false
        destroyPlacementButton.setBackgroundResource(R.drawable.fb_ts_button_background_disabled)
        showPlacementButton.isEnabled = true
        showPlacementButton.setBackgroundResource(R.drawable.fb_ts_button_background_default)
    }

    // Hides the MREC overlay and destroys the banner if the overlay is shown; returns whether it was shown
    override fun d(): Boolean {
        val show = mrecOverlay.visibility == View.VISIBLE
        if (show) {
            mrecOverlay.visibility = View.GONE
            l()
        }
        return show
    }

    companion object {
        const val D = 0
    }
}
