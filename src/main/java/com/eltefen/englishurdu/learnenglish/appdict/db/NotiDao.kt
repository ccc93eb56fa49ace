/*
 * A Room DAO for noti_table that runs plain synchronous calls. Reads return all rows with the
 * highest id first, or the rows of one type. Writes insert with replace-on-conflict, update or
 * delete by primary key, or delete one row matched by both type and id.
 */
package com.eltefen.englishurdu.learnenglish.appdict.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface NotiDao {

    @Query("SELECT * FROM noti_table ORDER BY notiId DESC")
    fun gelAllNotifications(): List<Noti>

    @Query("SELECT * FROM noti_table WHERE type = :nType")
    fun gelSelectedNotifications(nType: String): List<Noti>

    /**
     * Inserting a Noti whose notiId already exists replaces that row, while notiId 0 always adds a
     * new row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertNotification(noti: Noti)

    @Update
    fun updateNotification(noti: Noti)

    @Delete
    fun deleteNotification(noti: Noti)

    @Query("DELETE FROM noti_table WHERE type = :nType AND notiId = :nNotiId")
    fun delAllNotifications(nType: String, nNotiId: String)
}
