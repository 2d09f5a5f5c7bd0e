/*
 * Builds an ApiRequest from SourceParams by first mapping the params to BaseParams, then fetching
 * DeviceSpecs, and copying the remaining request fields straight from the params. An Error from
 * either source is returned unchanged, so the first failure stops the chain.
 */
package com.pollfish.internal

internal class RequestParamsMapper(private val deviceSpecsSource: Transformer<*, DeviceSpecs>,
                                   private val baseParamsSource: Transformer<in SourceParams, BaseParams>) : Transformer<SourceParams, ApiRequest>() {

    override fun map(params: SourceParams?): Result<ApiRequest> {
        // Null params give MissingParams before either source is called.
        if (params == null) {
            return Result.Error.MissingParams
        }

        val baseParamsResult = baseParamsSource.map(params)
        if (baseParamsResult is Result.Error) {
            return baseParamsResult
        }
        val baseParams = (baseParamsResult as Result.Success<BaseParams>).value

        val deviceSpecsResult = deviceSpecsSource.map()
        if (deviceSpecsResult is Result.Error) {
            return deviceSpecsResult
        }
        val deviceSpecs = (deviceSpecsResult as Result.Success<DeviceSpecs>).value

        return Result.Success(with(params) {
            ApiRequest(key, deviceSpecs, baseParams, primaryFlag, secondaryFlag, platform, option, rewardInfo, userProperties)
        })
    }
}
