package com.jalberio.im.component.utils.extension

/** Wallet token; the ordinal travels in intents. */
enum class BeepayCategory {
    BTC,
    ETH,
    USDC,
    USDT,
}

/** Kind of a wallet transaction; the ordinal travels in intents. */
enum class BeepayTransCategory {
    DEPOSIT,
    WITHDRAW,
    REFUND,
    PAYMENT_PAY,
    PAYMENT_RECEIVE,
}

/** State of a wallet transaction (see toTransState). */
enum class BeepayTransState {
    IN_PROGRESS,
    COMPLETED,
    DECLINED,
}
