/*
 * Room DAO for voices_table, whose rows are grouped by a source and target language pair (sLang,
 * tLang). Voices can be read, replaced or deleted either one by one or for a whole language pair.
 */
package com.eltefen.englishurdu.learnenglish.appdict.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface VoicesDao {


    @Query("select * from voices_table")
    fun gelAllVoices(): List<Voice>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertVoice(voice: Voice)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateVoice(voice: Voice)

    /**
     * Parameters are bound by name, so the order of tLang and sLang in the SQL does not have to
     * match the method signature.
     */
    @Query("DELETE FROM voices_table WHERE tLang=:tLang AND sLang=:sLang")
    fun delAllVoices(sLang: String, tLang: String)

    @Delete(entity = Voice::class)
    fun deleteVoice(voice: Voice)


    /**
     * Returns an empty list when no voice has been stored for this pair.
     */
    @Query("SELECT * FROM voices_table WHERE tLang=:tLang AND sLang=:sLang")
    fun gelSelectedVoices(sLang: String, tLang: String): List<Voice>


}
