package com.jalberio.im.component.beepay.withdraw

/** Clears the address input when the user declines the own-address prompt. */
class ClearInputAction(
    private val activity: BpWithdrawActivity,
): () -> Unit {

    /**
     * Called as the dialog's negative action, so choosing No empties the input.
     */
    override fun invoke() {
        clearText()
    }

    fun clearText() {
        activity.binding.editAddress.setText("")
    }

}
