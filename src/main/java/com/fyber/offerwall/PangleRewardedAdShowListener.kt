/*
 * Forwards Pangle rewarded-ad display events to the given PangleRewardedAdapter. A shown ad
 * becomes an impression, a click a click and a dismissal a close. An earned reward is logged with
 * its amount and name before onReward is called.
 */
package com.fyber.offerwall

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener
import com.fyber.fairbid.internal.Logger

class PangleRewardedAdShowListener(
    val pangleRewardedAdapter: PangleRewardedAdapter
) : PAGRewardedAdInteractionListener {
    override fun onAdShowed() {
        pangleRewardedAdapter.onImpression()
    }

    override fun onAdClicked() {
        pangleRewardedAdapter.onClick()
    }

    override fun onAdDismissed() {
        pangleRewardedAdapter.onClose()
    }

    override fun onUserEarnedReward(rewardItem: PAGRewardItem) {
        Logger.debug("PangleRewardedAdShowListener - onUserEarnedReward triggered with rewardItem containing rewardAmount = ${rewardItem.rewardAmount} for ${rewardItem.rewardName}")
        pangleRewardedAdapter.onReward()
    }

    /**
     * A failed reward is ignored, and the adapter is not told.
     */
    override fun onUserEarnedRewardFail(errorCode: Int, message: String?) {}
}
