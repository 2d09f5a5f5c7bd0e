/*
 * Main test suite screen. It inflates its layout, binds views in onViewCreated, then fills in
 * texts and click handlers in onActivityCreated. The lateinit fields must be set before they are
 * read, so this order matters. The networks and placements entries swap the fragment_frame
 * container and push onto the back stack. The close button finishes the host activity.
 */
package com.fyber.offerwall

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.fyber.fairbid.sdk.R

class TestSuiteMainFragment : Fragment() {
    lateinit var rootView: View
    lateinit var sdkVersionTextView: TextView
    lateinit var appIdTextView: TextView
    lateinit var networksLayout: View
    lateinit var placementsLayout: View
    lateinit var closeImage: View

    /**
     * attachToRoot is false because the fragment manager attaches the returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fb_fragment_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reading any of these lateinit fields before this method runs throws
        // UninitializedPropertyAccessException.
        rootView = view
        sdkVersionTextView = view.findViewById(R.id.sdk_version) as TextView
        appIdTextView = view.findViewById(R.id.app_id) as TextView
        networksLayout = view.findViewById(R.id.TestSuite_StatusFrame)
        placementsLayout = view.findViewById(R.id.TestSuite_Placements)
        closeImage = view.findViewById(R.id.TestSuite_Close)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The SDK version shown is a fixed string in code, formatted into the fb_ts_sdk_version
        // resource.
        sdkVersionTextView.text = sdkVersionTextView.context.getString(R.string.fb_ts_sdk_version, "3.41.2")
        // Read from the fragment arguments; "Unknown" is shown when none was passed.
        val appId: String = arguments?.getString("FB_APPID") ?: "Unknown"
        appIdTextView.text = appIdTextView.context.getString(R.string.fb_ts_main_screen_app_id_text, appId)
        networksLayout.setOnClickListener { openNetworks(it) }
        placementsLayout.setOnClickListener { openPlacements(it) }
        closeImage.setOnClickListener { closeScreen(it) }

        // Pads the root view for the top and bottom system insets so the content is not drawn
        // under system bars.
        ViewUtils.applyTopInsets(rootView, true)
        ViewUtils.applyBottomInsets(rootView, true)
    }

    /**
     * Because the transaction is added to the back stack, pressing back returns to this main
     * screen.
     */
    private fun openNetworks(v: View) {
        fragmentManager
            .beginTransaction()
            .replace(R.id.fragment_frame, NetworksFragment())
            .addToBackStack(null)
            .commit()
    }

    private fun openPlacements(v: View) {
        fragmentManager
            .beginTransaction()
            .replace(R.id.fragment_frame, PlacementsFragment())
            .addToBackStack(null)
            .commit()
    }

    private fun closeScreen(v: View) {
        // Finishes the whole host activity rather than popping one fragment, which closes the test
        // suite entirely.
        activity.finish()
    }
}
