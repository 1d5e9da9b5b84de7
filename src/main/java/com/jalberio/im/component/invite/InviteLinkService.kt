package com.jalberio.im.component.invite

import com.jalberio.im.component.invite.data.InviteLinkDeleteResponse
import com.jalberio.im.component.invite.data.InviteLinkEntity
import com.jalberio.im.component.invite.data.InviteLinkPostResponse
import com.jalberio.im.component.network.DynamicTimeout
import oj.a_2
import oj.b_2
import oj.f
import oj.k_2
import oj.o_2
import oj.t_2
import retrofit2.Call

/**
 * Each method returns a Retrofit Call, so nothing is sent until the caller executes or enqueues
 * it.
 */
interface InviteLinkService {

    @DynamicTimeout(timeout = 5)
    @f(".")
    fun getLongLink(@t_2("key") key: String): Call<InviteLinkEntity>

    @DynamicTimeout(timeout = 5)
    @b_2(".")
    fun deleteLongLink(@t_2("key") key: String, @t_2("token") token: String): Call<InviteLinkDeleteResponse>

    /**
     * Only this call sends a body. The header fixes the serialized InviteLinkEntity to UTF-8 JSON.
     */
    @k_2("Content-Type: application/json;charset=UTF-8")
    @DynamicTimeout(timeout = 5)
    @o_2(".")
    fun postShortLink(@a_2 body: InviteLinkEntity): Call<InviteLinkPostResponse>
}
