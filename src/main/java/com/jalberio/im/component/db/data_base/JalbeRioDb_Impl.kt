/*
 * Implements the Room side of JalbeRioDb: it describes the version-9 schema, checks it, and
 * supplies the DAO objects. The open delegate creates every table directly for a new file, drops
 * them for destructive fallback, starts change tracking on each open, and after opening or
 * migrating compares each table's live layout with the expected one. The invalidation tracker and
 * clearAllTables cover the same three tables, UserEntity, SpaceEntity and Connection. Each DAO is
 * built on first use from a private factory and reused afterwards.
 */
package com.jalberio.im.component.db.data_base

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import app.room.dao.ConnectionDao
import app.room.dao.ConnectionDao_Impl
import app.room.dao.FlowCallback
import app.room.dao.ItemCallbackProvider
import app.room.dao.ItemSourceCallback
import app.room.dao.SpaceDao
import app.room.dao.SpaceDao_Impl
import app.room.dao.UserDao
import app.room.dao.UserDaoImpl
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class JalbeRioDb_Impl : JalbeRioDb() {
  /**
   * Kotlin's default lazy is synchronized, so the DAO is built once on first access and every
   * later call returns the same object.
   */
  private val userDao: Lazy<UserDao> = lazy {
    createUserDaoImpl(this)
  }

  private val spaceDao: Lazy<SpaceDao> = lazy {
    createSpaceDaoImpl(this)
  }

  private val connectionDao: Lazy<ConnectionDao> = lazy {
    createConnectionDaoImpl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The version must equal the @Database version 9; the first hash is the one createAllTables
    // stores in room_master_table, and Room compares the stored value with it when the file is
    // opened.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(9,
        "ebe53449dac62dfd6699e154d0ba48ba", "ad278915d5ceffdf768019a15877cddf") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // A new file gets the full version-9 layout here in one step, so none of JalbeRioDb's
        // migrations run for it; unlike those migrations, these columns carry no DEFAULT clauses.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `UserEntity` (`uid` TEXT NOT NULL, `notification_allow` INTEGER NOT NULL, `message_preview` INTEGER NOT NULL, `notification_sounds` INTEGER NOT NULL, `ttl_qr_code` INTEGER NOT NULL, `welcome_inserted` INTEGER NOT NULL, `mlt_concurrent` INTEGER NOT NULL, `last_feed_noti_time` INTEGER NOT NULL, `voip_enabled` INTEGER NOT NULL, PRIMARY KEY(`uid`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `SpaceEntity` (`id` INTEGER NOT NULL, `announcement` TEXT NOT NULL, `short_invite_key` TEXT NOT NULL, `dismiss_inserted` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        // With INTEGER PRIMARY KEY AUTOINCREMENT, SQLite assigns pk whenever an insert leaves it
        // NULL, and never reuses a value that was handed out before.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `Connection` (`connId` INTEGER NOT NULL, `userUid` TEXT NOT NULL, `connName` TEXT NOT NULL, `disTTL` INTEGER NOT NULL, `pk` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // The fixed id 42 together with INSERT OR REPLACE keeps exactly one row, so running this
        // again overwrites the hash instead of adding a row.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ebe53449dac62dfd6699e154d0ba48ba')")
      }

      // Used for destructive fallback; room_master_table is left in place, and createAllTables
      // later overwrites its single row.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `UserEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `SpaceEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `Connection`")
      }

      // Empty; the post-creation work is done by the CreateCallback registered in JalbeRioDb.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Starts the invalidation tracker on this connection, so queries observing the three
        // tables are told when their rows change.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Removes any full-text-search sync triggers before migrations run; none of the three
        // tables declared here is full-text.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Checks the tables in order UserEntity, SpaceEntity, Connection: for each it builds the
      // expected TableInfo, reads the live one from the connection, and returns a failure with
      // both layouts on the first mismatch; later tables are then not checked.
      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsUserEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The arguments are name, SQL type, not-null, primary-key position and default; position 1
        // marks uid as the sole key column, and 0 marks a column that is not part of the key.
        _columnsUserEntity.put("uid", TableInfo.Column("uid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserEntity.put("notification_allow", TableInfo.Column("notification_allow", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserEntity.put("message_preview", TableInfo.Column("message_preview", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserEntity.put("notification_sounds", TableInfo.Column("notification_sounds", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserEntity.put("ttl_qr_code", TableInfo.Column("ttl_qr_code", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserEntity.put("welcome_inserted", TableInfo.Column("welcome_inserted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserEntity.put("mlt_concurrent", TableInfo.Column("mlt_concurrent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserEntity.put("last_feed_noti_time", TableInfo.Column("last_feed_noti_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserEntity.put("voip_enabled", TableInfo.Column("voip_enabled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysUserEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesUserEntity: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoUserEntity: TableInfo = TableInfo("UserEntity", _columnsUserEntity,
            _foreignKeysUserEntity, _indicesUserEntity)
        // Reads the table's current columns, foreign keys and indices from the open connection, so
        // a migration that left a column out or typed it differently fails here.
        val _existingUserEntity: TableInfo = read(connection, "UserEntity")
        if (!_infoUserEntity.equals(_existingUserEntity)) {
          return ValidationResult(false, """
              |UserEntity(com.jalberio.im.component.db.entity.UserEntity).
              | Expected:
              |""".trimMargin() + _infoUserEntity + """

              | Found:
              |""".trimMargin() + _existingUserEntity)
        }
        val _columnsSpaceEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSpaceEntity.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSpaceEntity.put("announcement", TableInfo.Column("announcement", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSpaceEntity.put("short_invite_key", TableInfo.Column("short_invite_key", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSpaceEntity.put("dismiss_inserted", TableInfo.Column("dismiss_inserted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSpaceEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSpaceEntity: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSpaceEntity: TableInfo = TableInfo("SpaceEntity", _columnsSpaceEntity,
            _foreignKeysSpaceEntity, _indicesSpaceEntity)
        val _existingSpaceEntity: TableInfo = read(connection, "SpaceEntity")
        if (!_infoSpaceEntity.equals(_existingSpaceEntity)) {
          return ValidationResult(false, """
              |SpaceEntity(com.jalberio.im.component.db.entity.SpaceEntity).
              | Expected:
              |""".trimMargin() + _infoSpaceEntity + """

              | Found:
              |""".trimMargin() + _existingSpaceEntity)
        }
        val _columnsConnection: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsConnection.put("connId", TableInfo.Column("connId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnection.put("userUid", TableInfo.Column("userUid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnection.put("connName", TableInfo.Column("connName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsConnection.put("disTTL", TableInfo.Column("disTTL", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // pk must be key position 1; a Connection table still keyed by connId, as 7→8 left it,
        // would report connId at position 1 and fail this check, which is why 8→9 rebuilds the
        // table.
        _columnsConnection.put("pk", TableInfo.Column("pk", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysConnection: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesConnection: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoConnection: TableInfo = TableInfo("Connection", _columnsConnection,
            _foreignKeysConnection, _indicesConnection)
        val _existingConnection: TableInfo = read(connection, "Connection")
        if (!_infoConnection.equals(_existingConnection)) {
          return ValidationResult(false, """
              |Connection(com.jalberio.im.component.db.entity.Connection).
              | Expected:
              |""".trimMargin() + _infoConnection + """

              | Found:
              |""".trimMargin() + _existingConnection)
        }
        // Reached only when all three tables match, which lets Room finish opening the database.
        return ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    // Both maps are empty because the schema has no full-text shadow tables and no views, so only
    // the three base tables are tracked.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "UserEntity", "SpaceEntity",
        "Connection")
  }

  /**
   * The false flag tells Room no table has foreign keys, which the empty foreign-key sets above
   * agree with; rows are deleted from all three tables and the tables themselves stay.
   */
  public override fun clearAllTables(): Unit = performClear(false, "UserEntity", "SpaceEntity",
      "Connection")

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<out Any>, List<KClass<out
      Any>>> {
    // Room checks that every converter class listed for a key has been supplied to the database;
    // each key is paired with the list its DAO implementation reports.
    val _typeConvertersMap: MutableMap<KClass<out Any>, List<KClass<out Any>>> = mutableMapOf()
    _typeConvertersMap.put(FlowCallback::class, UserDaoImpl.getRequiredConverters())
    _typeConvertersMap.put(ItemSourceCallback::class, SpaceDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ItemCallbackProvider::class, ConnectionDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Empty, together with createAutoMigrations, so upgrades rely only on the manual migrations in
   * JalbeRioDb.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each accessor returns the lazily built DAO, which is the same object on every call.
   */
  public override fun userDao(): UserDao = userDao.value

  public override fun spaceDao(): SpaceDao = spaceDao.value

  public override fun connectionDao(): ConnectionDao = connectionDao.value

  private companion object {
    /**
     * Each factory receives this database instance, so the DAO runs its queries against this
     * database.
     */
    private fun createUserDaoImpl(_db: JalbeRioDb_Impl): UserDaoImpl = UserDaoImpl(_db)

    private fun createSpaceDaoImpl(_db: JalbeRioDb_Impl): SpaceDao = SpaceDao_Impl(_db)

    private fun createConnectionDaoImpl(_db: JalbeRioDb_Impl): ConnectionDao = ConnectionDao_Impl(_db)
  }
}
