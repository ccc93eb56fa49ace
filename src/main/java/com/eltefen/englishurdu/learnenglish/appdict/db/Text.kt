package com.eltefen.englishurdu.learnenglish.appdict.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import java.io.Serializable

/**
 * One bookmarked word or sentence in texts.db, also handed to ActivityMeaning as the "word" extra.
 * type is "word" or "sentence"; source and target are language codes such as "en" and "ur".
 */
@Entity(tableName = "text")
class Text : Serializable {
    /**
     * Left at 0, Room assigns the next id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "sentenceId")
    var sentenceId: Int = 0

    @ColumnInfo(name = "searched")
    var searchedText: String? = null

    /**
     * Null when no meaning is known, so the meaning screen translates the word instead.
     */
    @ColumnInfo(name = "meaning")
    var meaning: String? = null

    @ColumnInfo(name = "source")
    var source: String? = null

    @ColumnInfo(name = "target")
    var target: String? = null

    @ColumnInfo(name = "type")
    var type: String? = null
}
