package com.eltefen.englishurdu.learnenglish.appdict.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row of the speech conversation in voices.db: user 1 or 2 is the speaker, word what was said
 * in source and mean its translation into target.
 */
@Entity(tableName = "voice")
class Voice {
    /**
     * Left at 0, Room assigns the next id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "voiceId")
    var voiceId: Int = 0

    @ColumnInfo(name = "user")
    var user: Int? = null

    @ColumnInfo(name = "word")
    var word: String? = null

    @ColumnInfo(name = "mean")
    var mean: String? = null

    @ColumnInfo(name = "source")
    var source: String? = null

    @ColumnInfo(name = "target")
    var target: String? = null
}
