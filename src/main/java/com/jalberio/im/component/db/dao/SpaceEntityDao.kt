/*
 * Extends the base writes for SpaceEntity with a lookup by int id whose result is nullable.
 */
package com.jalberio.im.component.db.dao

import com.jalberio.im.component.db.entity.SpaceEntity

interface SpaceEntityDao: BaseDao<SpaceEntity> {

    fun findSpaceByID(id: Int): SpaceEntity?
}
