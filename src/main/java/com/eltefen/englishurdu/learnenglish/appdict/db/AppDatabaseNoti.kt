/*
 * A Room database for the noti_table entity, stored in noti.db and shared as one instance per
 * process. getInstance checks the volatile field inside a class-level lock before building, so
 * only one thread creates it. It is built on the application context and allows queries on the
 * main thread.
 */
package com.eltefen.englishurdu.learnenglish.appdict.db

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [(Noti::class)], version = 1, exportSchema = false)
abstract class AppDatabaseNoti : RoomDatabase() {
    abstract fun notiDao() : NotiDao

    companion object {
        @Volatile
        private var instance: AppDatabaseNoti? = null

        fun getInstance(context: Context): AppDatabaseNoti? {
            if (instance == null) {
                synchronized(AppDatabaseNoti::class) {
                    if (instance == null) {
                        instance = Room.databaseBuilder(context.applicationContext,
                                 AppDatabaseNoti::class.java, "noti.db")
                                .allowMainThreadQueries()
                                .build()
                    }
                }
            }
            return instance
        }

        /**
         * Clears only the cached reference without closing the database; the next getInstance call
         * builds a new one.
         */
        fun destroyInstance() {
            instance = null
        }
    }
}
