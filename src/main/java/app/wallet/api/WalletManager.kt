/*
 * Wraps the wallet backend's user and transaction endpoints as calls that return model objects
 * directly. init must run first: it stores the context and address, creates a WalletSession and
 * starts ApiExecutor. Each public method calls ApiExecutor.ensureReady, then hands
 * ApiExecutor.execute a lambda. That lambda looks up a service through ServiceLocator, calls one
 * endpoint and gives the response to the callback, and the value execute returns is cast to the
 * expected response type. The deposit lookups share two caches keyed by wallet address, and most
 * methods turn a missing response into null, an empty list or a default object.
 */
package app.wallet.api

import android.content.Context
import android.util.Log
import androidx.collection.ArrayMap
import com.jalberio.wallet.model.BpBalance
import com.jalberio.wallet.model.BpDepoAddr
import com.jalberio.wallet.model.BpEstiFee
import com.jalberio.wallet.model.BpReqProfilePayload
import com.jalberio.wallet.model.BpReqSetProfile
import com.jalberio.wallet.model.BpTransDetail
import com.jalberio.wallet.model.BpTransHistory
import com.jalberio.wallet.model.BpTransResult
import com.jalberio.wallet.model.BpWithdrawResult
import com.jalberio.wallet.net.BpTransService
import com.jalberio.wallet.net.BpUserService
import com.jalberio.wallet.response.BpBalanceResp
import com.jalberio.wallet.response.BpEstimateResp
import com.jalberio.wallet.response.BpResp
import com.jalberio.wallet.response.BpRespProfile
import com.jalberio.wallet.response.BpTransactionsResp
import app.wallet.core.ApiExecutor
import app.wallet.core.ResponseCallback
import app.wallet.core.ServiceLocator

object WalletManager {
    var address: String = ""
    /**
     * Declared lateinit, so reading it before init has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    var session: WalletSession? = null
    /**
     * Maps a wallet address to the btc value returned by the backend, while memoCache maps it to
     * the eth value. Entries are added only with putIfAbsent and are never removed here, so the
     * first non-empty value stored for an address stays.
     */
    val addressCache = ArrayMap<String, String>()
    val memoCache = ArrayMap<String, String>()

    /**
     * Call once before any service method. ApiExecutor is initialized and then started, in that
     * order.
     */
    fun init(c: Context, a: String) {
        context = c
        address = a
        session = WalletSession()
        ApiExecutor.initialize()
        ApiExecutor.start()
    }

    object UserService {
        /**
         * Every private request helper follows one pattern: get the service, call one endpoint and
         * pass its result straight to callback.onResult. They are invoked only inside
         * ApiExecutor.execute lambdas.
         */
        private fun requestProfile(userId: String, callback: ResponseCallback) {
            val svc = ServiceLocator.get(BpUserService::class.java)
            callback.onResult(svc.getProfile(userId))
        }

        private fun requestSetProfile(profile: BpReqSetProfile, callback: ResponseCallback) {
            val svc = ServiceLocator.get(BpUserService::class.java)
            callback.onResult(svc.setProfile(profile))
        }

        private fun requestBalance(address: String, callback: ResponseCallback) {
            val svc = ServiceLocator.get(BpUserService::class.java)
            callback.onResult(svc.getBalance(address))
        }

        private fun requestDepositAddress(address: String, callback: ResponseCallback) {
            val svc = ServiceLocator.get(BpUserService::class.java)
            callback.onResult(svc.getDepositAddress(address))
        }

        private fun requestSignup(address: String, callback: ResponseCallback) {
            val svc = ServiceLocator.get(BpUserService::class.java)
            callback.onResult(svc.signup(address))
        }

        private fun requestTransactions(userId: String, chain: String, cursor: Long, size: Long, limit: Int, callback: ResponseCallback) {
            val svc = ServiceLocator.get(BpUserService::class.java)
            callback.onResult(svc.getTransactionsByToken(userId, chain, cursor, size, limit))
        }

        private fun requestUserByAddress(userId: String, address: String, callback: ResponseCallback) {
            val svc = ServiceLocator.get(BpUserService::class.java)
            callback.onResult(svc.getUserByAddress(userId, address))
        }

        /**
         * Returns the data of the profile response, or null when the response or its data is
         * missing.
         */
        fun getProfile2(userId: String): BpReqProfilePayload? {
            ApiExecutor.ensureReady()
            val r = ApiExecutor.execute {
                requestProfile(userId, it)
            } as BpRespProfile?

            return r?.data
        }

        fun setProfile2(p: BpReqSetProfile) {
            ApiExecutor.ensureReady()
            val r = ApiExecutor.execute {
                requestSetProfile(p, it)
            } as BpResp?

            Log.i("test", "")
        }

        /**
         * Keeps only balances whose chain is btc or eth, ignoring case, so "BTC" and "eth" are
         * kept while "sol" or a null chain are dropped. Returns null when the response has no
         * data, and an empty list when the data holds neither chain.
         */
        fun getBalances(address: String): List<BpBalance>? {
            ApiExecutor.ensureReady()
            val r = ApiExecutor.execute {
                requestBalance(address, it)
            } as BpBalanceResp?

            if (r?.data != null) {
                return r.data?.filter {
                    it.chain?.lowercase() == "btc" || it.chain?.lowercase() == "eth"
                }
            }
            return null
        }

        /**
         * The lock is the UserService object, so fetchDepositAddress and getDepositAddress2 also
         * exclude each other.
         */
        @Synchronized // the caches are ArrayMaps, filled from the screens' and the login's threads
        fun fetchDepositAddress(address: String): BpDepoAddr {
            ApiExecutor.ensureReady()
            // Starts from the cached pair, with "" for a missing entry. The signup endpoint is
            // called only when ApiExecutor.isCached reports false. A response's btc and eth values
            // are cached only if they are non-empty, yet the returned pair takes both straight
            // from the response, nulls included. Without data, the cached pair is returned.
            var depo = BpDepoAddr(addressCache.getOrDefault(address, ""), memoCache.getOrDefault(address, ""))
            if (ApiExecutor.isCached(depo) == false) {
                val r = ApiExecutor.execute {
                    requestSignup(address, it)
                } as BpResp?
                if (r?.data != null) {
                    if (r.data!!.btc.isNullOrEmpty().not()) {
                        addressCache.putIfAbsent(address, r.data!!.btc!!)
                    }
                    if (r.data!!.eth.isNullOrEmpty().not()) {
                        memoCache.putIfAbsent(address, r.data!!.eth!!)
                    }
                    depo = BpDepoAddr(r.data?.btc, r.data?.eth)
                }
            }
            return depo
        }

        @Synchronized // the caches are ArrayMaps, filled from the screens' and the login's threads
        fun getDepositAddress2(address: String): BpDepoAddr {
            ApiExecutor.ensureReady()
            // An empty address returns a default BpDepoAddr without reading the caches or making a
            // request.
            if (address.isEmpty()) { return BpDepoAddr() }
            var depo = BpDepoAddr(addressCache.getOrDefault(address, ""), memoCache.getOrDefault(address, ""))
            // Follows the same cache flow as fetchDepositAddress, but the request goes to the
            // deposit address endpoint instead of signup.
            if (ApiExecutor.isCached(depo) == false) {
                val r = ApiExecutor.execute {
                    requestDepositAddress(address, it)
                } as BpResp?
                if (r?.data != null) {
                    if (r.data!!.btc.isNullOrEmpty().not()) {
                        addressCache.putIfAbsent(address, r.data!!.btc!!)
                    }
                    if (r.data!!.eth.isNullOrEmpty().not()) {
                        memoCache.putIfAbsent(address, r.data!!.eth!!)
                    }
                    depo = BpDepoAddr(r.data?.btc, r.data?.eth)
                }
            }
            return depo
        }

        /**
         * This never returns null. A missing response or list gives an empty list, filtered to btc
         * and eth like getBalances. Defaults ask for the first 20 from offset 0.
         */
        fun getTransactions(uid2: String, category: String = "", offset: Long = 0L, time: Long, limit: Int = 20): List<BpTransHistory> {
            ApiExecutor.ensureReady()
            val trans = mutableListOf<BpTransHistory>()
            // Arguments are passed by position: category becomes chain, offset becomes the cursor,
            // time becomes the size and limit stays the limit.
            val r = ApiExecutor.execute {
                requestTransactions(uid2, category, offset, time, limit, it)
            } as BpTransactionsResp?
            val data = r?.data?.list?.filter {
                // Uses the same case-insensitive btc/eth filter as getBalances.
                it.chain?.lowercase() == "btc" || it.chain?.lowercase() == "eth"
            }
            trans.addAll(data ?: emptyList())

            return trans
        }

        fun getUserName(userId: String, address: String): String {
            ApiExecutor.ensureReady()
            // An empty userId returns "" with no request.
            if (userId.isEmpty()) { return "" }
            val r = ApiExecutor.execute {
                requestUserByAddress(userId, address, it)
            } as BpResp?
            var name = address
            // With no response, or a response without data, the address itself is returned. With
            // data but a null userid, the result is "".
            if (r?.data != null) {
                name = r.data?.userid ?: return ""
            }
            return name
        }
    }

    object TransactionService {
        private fun requestTransactionDetail(hash: String, callback: ResponseCallback) {
            val svc = ServiceLocator.get(BpTransService::class.java)
            callback.onResult(svc.getDetail(hash))
        }

        private fun requestTransfer(amount: String, chain: String, receiver: String, sender: String, timestamp: String, token: String, sig: String, callback: ResponseCallback) {
            val svc = ServiceLocator.get(BpTransService::class.java)
            callback.onResult(svc.transfer(amount, chain, receiver, sender, timestamp, token, sig))
        }

        private fun requestEstimate(chain: String, amount: String, token: String, callback: ResponseCallback) {
            val svc = ServiceLocator.get(BpTransService::class.java)
            callback.onResult(svc.getEstimateFee(chain, amount, token))
        }

        private fun requestWithdraw(amount: String, chain: String, receiver: String, sender: String, timestamp: String, token: String, sig: String, callback: ResponseCallback) {
            val svc = ServiceLocator.get(BpTransService::class.java)
            callback.onResult(svc.withdraw(amount, chain, receiver, sender, timestamp, token, sig))
        }

        fun getTransactionDetail(hash: String): BpTransDetail {
            ApiExecutor.ensureReady()
            var detail = BpTransDetail()
            val r = ApiExecutor.execute {
                requestTransactionDetail(hash, it)
            } as BpResp?
            if (r?.data != null) {
                // Each field takes the confirmData value when present and otherwise falls back to
                // the same field at the top level of data; if confirmData is null, every field
                // comes from the top level. feeContribution is passed by name and the rest by
                // position. Without data, an empty BpTransDetail is returned.
                detail = BpTransDetail(
                    r.data?.confirmData?.appid ?: r.data?.appid,
                    r.data?.confirmData?.chain ?: r.data?.chain,
                    r.data?.confirmData?.seqid ?: r.data?.seqid,
                    r.data?.confirmData?.uid ?: r.data?.uid,
                    r.data?.confirmData?.token ?: r.data?.token,
                    r.data?.confirmData?.value ?: r.data?.value,
                    r.data?.confirmData?.amount ?: r.data?.amount,
                    r.data?.confirmData?.opcode ?: r.data?.opcode,
                    r.data?.confirmData?.reason ?: r.data?.reason,
                    r.data?.confirmData?.sender ?: r.data?.sender,
                    r.data?.confirmData?.status ?: r.data?.status,
                    r.data?.confirmData?.userid ?: r.data?.userid,
                    r.data?.confirmData?.account ?: r.data?.account,
                    r.data?.confirmData?.txnhash ?: r.data?.txnhash,
                    r.data?.confirmData?.receiver ?: r.data?.receiver,
                    r.data?.confirmData?.timestamp ?: r.data?.timestamp,
                    feeContribution = r.data?.confirmData?.feeContribution ?: r.data?.feeContribution
                )
            }

            return detail
        }

        fun getFeeEstimate(category: String, amount: String, recipientEmail: String): BpEstiFee {
            ApiExecutor.ensureReady()
            // Without data, the total and beepayfee are "0" and the other fields keep their
            // constructor defaults.
            var fe = BpEstiFee("0", beepayfee = "0")
            val r = ApiExecutor.execute {
                requestEstimate(category, amount, recipientEmail, it)
            } as BpEstimateResp?
            if (r?.data != null) {
                // Fields pass through as returned, so a null total in the data replaces the "0"
                // default with null.
                fe = BpEstiFee(r.data?.total, r.data?.price, r.data?.beepayfee, r.data?.rate)
            }
            return fe
        }

        fun transfer(amount: String, chain: String, receiver: String, sender: String, timestamp: String, token: String, sig: String): BpTransResult? {
            ApiExecutor.ensureReady()
            var tt = BpTransResult()
            val resp = ApiExecutor.execute {
                requestTransfer(amount, chain, receiver, sender, timestamp, token, sig, it)
            } as BpResp?
            if (resp?.data == null) { return null }
            if (resp.data != null) {
                tt = BpTransResult(resp.data!!.uid, resp.data!!.seqid)
            }
            return tt
        }

        fun withdraw(amount: String, chain: String, receiver: String, sender: String, timestamp: String, token: String, sig: String): BpWithdrawResult {
            ApiExecutor.ensureReady()
            var tw = BpWithdrawResult()
            val r = ApiExecutor.execute {
                requestWithdraw(amount, chain, receiver, sender, timestamp, token, sig, it)
            } as BpResp?
            tw.code = r?.code
            if (r?.data != null) {
                tw.hash = r.data?.hash
                tw.uid = r.data?.uid
                tw.seqid = r.data?.seqid
            }
            return tw
        }
    }
}
