package app.wallet.api

/**
 * The wallet session WalletManager.init opens for the signed-in user.
 */
class WalletSession
