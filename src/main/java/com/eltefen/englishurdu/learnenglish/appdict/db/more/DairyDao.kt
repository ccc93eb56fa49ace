/*
 * Reads every word and meaning row of the "more" database.
 */
package com.eltefen.englishurdu.learnenglish.appdict.db.more

import androidx.room.Dao
import androidx.room.Query

@Dao
interface DairyDao {
    @Query("select * from dairy")
    fun gelAllDairies(): List<Dairy>
}
