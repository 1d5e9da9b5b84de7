/*
 * Declares the app's Room database over users, spaces and connections at schema version 9, and
 * hands out one shared instance of it. getDatabase builds that instance on its first call,
 * registering a chain of hand-written migrations from version 1 up to 9 and a creation callback;
 * later calls return the same object. Room applies the migrations in order, starting from the
 * version stored in the file, and drops and recreates the tables when no path exists. The creation
 * callback fires only for a newly created file and passes a log line to runWhenReady.
 */
package com.jalberio.im.component.db.data_base

import logging.Logger
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.room.dao.ConnectionDao
import app.room.dao.SpaceDao
import app.room.dao.UserDao
import com.jalberio.im.component.application.WmApp
import com.jalberio.im.component.utils.extension.runWhenReady
import com.jalberio.im.component.db.entity.SpaceEntity
import com.jalberio.im.component.db.entity.ConnectionEntity
import com.jalberio.im.component.db.entity.UserEntity

@Database(
    entities = [
        UserEntity::class,
        SpaceEntity::class,
        ConnectionEntity::class
    ],
    version = 9,
    exportSchema = false
)
/**
 * Room supplies the concrete subclass, JalbeRioDb_Impl, which implements these three DAO accessors
 * and the schema checks.
 */
abstract class JalbeRioDb : RoomDatabase() {
    abstract fun userDao(): UserDao
    abstract fun spaceDao(): SpaceDao
    abstract fun connectionDao(): ConnectionDao

    companion object JalbeRioDbCompanion {
        /**
         * Holds the one cached database; it is read and written only inside the synchronized
         * getDatabase.
         */
        private var instance: JalbeRioDb? = null
        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // SQLite will not add a NOT NULL column without a default, so each added column
                // carries one and every existing row gets it; here 7 * 24 * 60 * 60 evaluates to
                // 604800 and is built into the SQL text.
                db.execSQL("ALTER TABLE UserEntity ADD COLUMN ttl_qr_code INTEGER NOT NULL DEFAULT ${7 * 24 * 60 * 60}")
            }
        }
        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE UserEntity ADD COLUMN welcome_inserted INTEGER NOT NULL DEFAULT 0")
            }
        }
        val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE UserEntity ADD COLUMN mlt_concurrent INTEGER NOT NULL DEFAULT 3")
            }
        }
        val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // This step adds a whole new table rather than a column; IF NOT EXISTS lets it run
                // even when a table of that name is already present.
                db.execSQL("CREATE TABLE IF NOT EXISTS SpaceEntity (`id` INTEGER NOT NULL DEFAULT -1," +
                        "`announcement` TEXT NOT NULL DEFAULT '', " +
                        "`short_invite_key` TEXT NOT NULL DEFAULT '', " +
                        "`dismiss_inserted` INTEGER NOT NULL DEFAULT 0, " +
                        "PRIMARY KEY(`id`))")
            }
        }
        val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE UserEntity ADD COLUMN last_feed_noti_time INTEGER NOT NULL DEFAULT 0")
            }
        }
        val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("ALTER TABLE UserEntity ADD COLUMN voip_enabled INTEGER NOT NULL DEFAULT 0")
            }
        }
        val MIGRATION_7_8 = object : Migration(7, 8) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // This first Connection table is keyed by connId; the next step replaces it.
                db.execSQL("CREATE TABLE Connection (`pk` INTEGER NOT NULL DEFAULT 0, " +
                        "`connId` INTEGER NOT NULL DEFAULT -1, " +
                        "`userUid` TEXT NOT NULL DEFAULT '', " +
                        "`connName` TEXT NOT NULL DEFAULT '', " +
                        "`disTTL` INTEGER NOT NULL DEFAULT 0, " +
                        "PRIMARY KEY(`connId`))")
            }
        }
        // Recreates the Connection table with `pk` as its primary key
        val MIGRATION_8_9 = object : Migration(8, 9) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Dropping first discards every stored connection row, so the rebuilt table, now
                // keyed by pk, always starts empty after this upgrade.
                db.execSQL("DROP TABLE Connection")
                db.execSQL("CREATE TABLE IF NOT EXISTS Connection (`pk` INTEGER NOT NULL DEFAULT -1, " +
                        "`connId` INTEGER NOT NULL DEFAULT -1, " +
                        "`userUid` TEXT NOT NULL DEFAULT '', " +
                        "`connName` TEXT NOT NULL DEFAULT '', " +
                        "`disTTL` INTEGER NOT NULL DEFAULT 0, " +
                        "PRIMARY KEY(`pk`))")
            }
        }

        /**
         * The lock is the companion object, so two threads racing on the first call cannot build
         * two instances.
         */
        @Synchronized
        fun getDatabase(): JalbeRioDb {
            if (instance == null) {
                Logger.d("init JalbeRioDb start")
                instance = Room.databaseBuilder(
                    WmApp.appContext,
                    JalbeRioDb::class.java, "JalbeRioDatabase"
                )
                    .addCallback(CreateCallback())
                    .allowMainThreadQueries()
                    .fallbackToDestructiveMigration()
                    .addMigrations(JalbeRioDb.MIGRATION_1_2)
                    .addMigrations(JalbeRioDb.MIGRATION_2_3)
                    .addMigrations(JalbeRioDb.MIGRATION_3_4)
                    .addMigrations(JalbeRioDb.MIGRATION_4_5)
                    .addMigrations(JalbeRioDb.MIGRATION_5_6)
                    .addMigrations(JalbeRioDb.MIGRATION_6_7)
                    .addMigrations(JalbeRioDb.MIGRATION_7_8)
                    .addMigrations(JalbeRioDb.MIGRATION_8_9)
                    .build()
            }
            // Not null here, because the branch above assigns it whenever it was null.
            return instance!!
        }

        // Runs the post-creation hook the first time the database file is created
        private class CreateCallback : RoomDatabase.Callback() {
            override fun onCreate(db: SupportSQLiteDatabase) {
                initialize()
            }
        }

        /**
         * Passes the log call to runWhenReady instead of logging inline, so when it runs is
         * decided there.
         */
        private fun initialize() {
            runWhenReady {
                Logger.d("init JalbeRioDb finished, add something important")
            }
        }
    }
}
