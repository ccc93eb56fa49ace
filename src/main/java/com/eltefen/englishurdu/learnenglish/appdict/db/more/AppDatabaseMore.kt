package com.eltefen.englishurdu.learnenglish.appdict.db.more

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * The bundled "more" database, which MoreData copies from R.raw.more to filesDir/more. Room opens
 * that file by its absolute path, and only at the first query, so the copy must come first.
 */
@Database(entities = [(Dairy::class)], version = 1, exportSchema = false)
abstract class AppDatabaseMore : RoomDatabase() {
    abstract fun dairyDao(): DairyDao

    companion object {
        @Volatile
        private var instance: AppDatabaseMore? = null

        fun getInstance(context: Context): AppDatabaseMore? {
            if (instance == null) {
                synchronized(AppDatabaseMore::class) {
                    if (instance == null) {
                        instance = Room.databaseBuilder(context.applicationContext,
                                AppDatabaseMore::class.java, context.applicationContext.filesDir.absolutePath + "/more")
                                .allowMainThreadQueries()
                                .build()
                    }
                }
            }
            return instance
        }
    }
}
