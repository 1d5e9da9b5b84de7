/*
 * Handles the two login choices of the options dialog. In GROUP_MODE it opens mnemonic or QR login
 * directly. In any other mode it first asks the user to confirm logging out, then starts the same
 * login with an extra true argument.
 */
package com.jalberio.im.component.login.ui

import com.jalberio.im.component.commonui.dialog.LoginOptionsDialog
import unnamed.LoginRepository

class OptionsClickListener(private val activity: LoginNewActivity) : LoginOptionsDialog.OnClickListener {
    override fun onMneClick() {
        if (activity.getFrom() == LoginNewActivity.GROUP_MODE) {
            LoginRepository.openMnemonicLogin(activity)
        } else {
            activity.showLogoutConfirmAction {
                loginByMne(activity)
            }
        }
    }

    override fun onQrClick() {
        if (activity.getFrom() == LoginNewActivity.GROUP_MODE) {
            LoginRepository.onLoginClicked(activity)
        } else {
            activity.showLogoutConfirmAction {
                loginByQr(activity)
            }
        }
    }


    /**
     * These helpers are private to the companion and are reached only from the confirmation
     * callbacks.
     */
    companion object {

        private fun loginByQr(activity: LoginNewActivity) {
            LoginRepository.onLoginClicked(activity, true)
        }

        private fun loginByMne(activity: LoginNewActivity) {
            LoginRepository.openMnemonicLogin(activity, true)
        }
    }
}
