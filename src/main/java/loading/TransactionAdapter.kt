/*
 * Lists BpTransHistory entries in a RecyclerView. Callers fill the public items list; nothing here
 * notifies the adapter, so callers must do that themselves. Each row binds a category label,
 * signed amount, time and a coloured state. A tap picks one of four BpTransDetailActivity starters
 * by opcode, passing the peer derived from whether the logged-in user sent the transaction.
 */
package loading

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res2.ColorIds
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import com.jalberio.im.component.beepay.detail.BpTransDetailActivity
import com.jalberio.im.component.utils.extension.BeepayTransState
import com.jalberio.im.component.utils.extension.ThemeUtils
import com.jalberio.im.component.utils.extension.formatSignedAmount
import com.jalberio.im.component.utils.extension.formatTime
import com.jalberio.im.component.utils.extension.getStringOrEmpty
import com.jalberio.im.component.utils.extension.getTransCategoryLabel
import com.jalberio.im.component.utils.extension.parseCategory
import com.jalberio.im.component.utils.extension.toTransState
import com.jalberio.wallet.model.BpTransHistory
import unnamed.LoginRepository

/**
 * The wallet's transactions, newest first: kind, signed amount, time and state of each; a row
 * opens the transaction's details.
 */
class TransactionAdapter : RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder>() {

    /**
     * Owned and changed by callers. After a change they must call the adapter's notify methods for
     * the rows to update.
     */
    val items: MutableList<BpTransHistory> = ArrayList()

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransactionViewHolder =
        TransactionViewHolder(LayoutInflater.from(parent.context).inflate(LayoutRes2.item_beepay_active, parent, false))

    override fun onBindViewHolder(holder: TransactionViewHolder, position: Int) {
        val item = items[position]
        holder.action.text = getTransCategoryLabel(item.opcode)
        holder.amount.text = formatSignedAmount(item.opcode, item.amount, item.token, item.sender)
        holder.date.text = formatTime(item.timestamp)
        // The when is used as a value, so it must list every state toTransState can return:
        // completed is green, declined is red with the failed text, and in progress is orange.
        val (stateText, stateColor) = when (toTransState(item.status)) {
            BeepayTransState.COMPLETED -> StringResourceIds.COMPLETED to ColorIds.green_2bcea0
            BeepayTransState.DECLINED -> StringResourceIds.FAILED to ColorIds.red_error_f31629
            BeepayTransState.IN_PROGRESS -> StringResourceIds.IN_PROGRESS to ColorIds.orange_ffab1c
        }
        holder.actionResult.text = getStringOrEmpty(stateText)
        holder.actionResult.setTextColor(ThemeUtils.getColor(stateColor))
        // Set again on every bind because holders are recycled; the lambda captures this row's
        // item.
        holder.itemView.setOnClickListener { openDetail(it, item) }
    }

    private fun openDetail(view: View, item: BpTransHistory) {
        val ctx = view.context
        val category = parseCategory(item.token)
        // A missing seqid is passed on as an empty id.
        val id = item.seqid ?: ""
        // Compares against the logged-in uid. When the user sent the transaction the peer is the
        // receiver, otherwise the sender.
        val sent = item.sender == LoginRepository.uid
        val peer = if (sent) item.receiver else item.sender
        // Matched in lower case. A null or any other opcode, such as "transfer", goes to
        // startPayment, the only starter given the sent flag.
        when (item.opcode?.lowercase()) {
            "deposit" -> BpTransDetailActivity.startDeposit(ctx, category, id, peer, item.amount, item.status, item.sender)
            "withdraw" -> BpTransDetailActivity.startWithdraw(ctx, category, id, peer, item.amount, item.status, item.sender)
            "revert" -> BpTransDetailActivity.startRefund(ctx, category, id, peer, item.amount, item.status, item.sender)
            else -> BpTransDetailActivity.startPayment(ctx, category, id, sent, peer, item.amount, item.status, item.sender)
        }
    }

    class TransactionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Looked up once per holder, not on every bind.
         */
        val action: TextView = view.findViewById(ResourceIds.action)
        val amount: TextView = view.findViewById(ResourceIds.amount)
        val date: TextView = view.findViewById(ResourceIds.date)
        val actionResult: TextView = view.findViewById(ResourceIds.action_result)
    }
}
