package com.eltefen.englishurdu.learnenglish.appdict.db.more

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row of the bundled "more" database: an English word or phrase and its Urdu meaning.
 */
@Entity(tableName = "dairy")
class Dairy {
    @PrimaryKey
    @ColumnInfo(name = "word")
    var word: String = ""

    @ColumnInfo(name = "meaning")
    var meaning: String? = ""
}
