package Peers

/**
 * States of moving an account to another device (osnMigrateGetState, osn_migrate_state).
 */
object MigrateState {
    const val NONE = 0
    const val PAIRING = 1
    const val PREPARE = 2
    const val PREPARE_PASSCODE = 3
    const val TRANSFERRING = 4
    const val MIGRATING = TRANSFERRING
    const val FINALIZE = 5
    const val DONE = 6
    const val FAILED = 7
}
