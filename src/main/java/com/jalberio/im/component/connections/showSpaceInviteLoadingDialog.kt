package com.jalberio.im.component.connections

/**
 * Shows the activity's loading dialog, doing nothing when it is null.
 */
fun ChooseContactUserActivity.showSpaceInviteLoadingDialog() {
    this.loadingDialog?.show()
}
