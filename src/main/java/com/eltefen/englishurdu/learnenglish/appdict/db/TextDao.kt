/*
 * Room DAO for text_table, where words and sentences share one table and the type column tells
 * them apart. getWords and getSentences run the identical query, so the type string the caller
 * passes decides what is returned. Insert and update use REPLACE, so a row with a conflicting key
 * is overwritten.
 */
package com.eltefen.englishurdu.learnenglish.appdict.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface TextDao {
    @Query("select * from text_table WHERE type=:type")
    fun getWords(type: String): List<Text>

    @Query("select * from text_table WHERE type=:type")
    fun getSentences(type: String): List<Text>

    @Query("select * from text_table")
    fun getAll(): List<Text>

    @Query("select * from text_table where word=:word AND type=:type")
    fun getWord(word: String, type: String): Text

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertBookmark(text: Text)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateBookmark(text: Text)

    /**
     * Room matches the row to delete by the primary key of the given Text.
     */
    @Delete(entity = Text::class)
    fun deleteBookmark(text: Text)

    /**
     * Removes every row with this word and meaning, whatever its type.
     */
    @Query("delete from text_table where word=:word AND meaning=:meaning")
    fun deleteWord(word: String, meaning: String)


 }
