/*
 * Builds and registers the episode list request for one message. Each invocation creates an
 * EpisodeNetService from a Retrofit instance for the repo's base URL, builds the call from the
 * episode data, and hands the call and two handlers to the RequestCallbacks it receives. The shown
 * code does not execute the call; the handlers keep the message, activity and blocks so a later
 * response can retry or start playback.
 */
package com.jalberio.im.component.video.repo

import com.jalberio.im.component.message.data.ComplexVideoEpisodeData
import com.jalberio.im.component.message.data.Message
import com.jalberio.im.component.video.WmEpisodePlayerActivity
import com.jalberio.im.component.video.model.EpisodeListRequestBody
import com.jalberio.im.component.video.model.EpisodeListResponseData
import request.RequestCallbacks

internal class EpisodeListLoader(
    private val data: ComplexVideoEpisodeData?,
    private val message: Message,
    private val activity: WmEpisodePlayerActivity,
    private val successBlock: (Any?) -> Unit,
    private val failedBlock: () -> Unit
) : (RequestCallbacks<EpisodeListResponseData>) -> Unit {

    override fun invoke(callbacks: RequestCallbacks<EpisodeListResponseData>) {
        val service = RetrofitProvider
            .getRetrofit(EpisodeRepo.getBaseUrl())
            .create(EpisodeNetService::class.java)
        // A null episode data sends an empty show id and a body with null dataHost and uaKeys;
        // uaKeys carries the episode list.
        val call = service.episodeList(
            data?.showId ?: "",
            EpisodeListRequestBody(
                dataHost = data?.dataHost,
                uaKeys = data?.episodes
            )
        )
        // The call is stored on callbacks together with both handlers, and each handler is built
        // from the same message, activity and blocks.
        callbacks.call = call
        callbacks.setOnError(
            EpisodeListCallback(
                message,
                activity,
                successBlock,
                failedBlock
            )
        )
        callbacks.setOnSuccess(
            EpisodeRetryCallback(
                activity,
                message,
                successBlock,
                failedBlock
            )
        )
    }
}
