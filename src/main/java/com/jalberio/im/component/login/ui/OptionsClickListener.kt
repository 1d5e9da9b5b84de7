package com.jalberio.im.component.login.ui

import com.jalberio.im.component.commonui.dialog.LoginOptionsDialog
import unnamed.LoginRepository

/**
 * In GROUP_MODE each login screen opens directly. Otherwise the user must confirm logout first,
 * and the call then passes true.
 */
class OptionsClickListener(private val _this: LoginNewActivity) : LoginOptionsDialog.OnClickListener {
    override fun onMneClick() {
        if (_this.getFrom() == LoginNewActivity.GROUP_MODE) {
            LoginRepository.openMnemonicLogin(_this)
        } else {
            _this.showLogoutConfirmAction {
                loginByMne(_this)
            }
        }
    }

    override fun onQrClick() {
        if (_this.getFrom() == LoginNewActivity.GROUP_MODE) {
            LoginRepository.onLoginClicked(_this)
        } else {
            _this.showLogoutConfirmAction {
                loginByQr(_this)
            }
        }
    }


    companion object {

        /**
         * The extra true flag is passed only from the confirm-logout path.
         */
        private fun loginByQr(_this: LoginNewActivity) {
            LoginRepository.onLoginClicked(_this, true)
        }

        private fun loginByMne(_this: LoginNewActivity) {
            LoginRepository.openMnemonicLogin(_this, true)
        }
    }
}
