/*
 * Mutable holder for a connections header's id, name, res and type, defaulting to -1, empty, -1
 * and 1.
 */
package com.jalberio.im.component.connections.data

class ConnectionsHeaderEntity(
    var id: Int = -1,
    var name: String = "",
    var res: Int = -1,
    var type: Int = 1
)
