/*
 * A Room row in noti_table holding one notification about a word: its meaning, pronunciation,
 * examples, image and video details, and a quiz with three options and a correct answer. Most text
 * columns start as an empty string.
 */
package com.eltefen.englishurdu.learnenglish.appdict.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "noti_table")
class Noti {
    @PrimaryKey(autoGenerate = true)
    var notiId: Int = 0

    @ColumnInfo(name = "word")
    var word: String? = ""

    @ColumnInfo(name = "pronunciation")
    var pronunciation: String? = ""

    @ColumnInfo(name = "date")
    var date: String? = ""

    @ColumnInfo(name = "type")
    var type: String? = ""

    /**
     * Room stores this Boolean as an integer column holding 0 or 1.
     */
    @ColumnInfo(name = "isOpened")
    var isOpened: Boolean = false

    @ColumnInfo(name = "meaning")
    var meaning: String? = ""

    /**
     * Unlike most other text columns, antonym and synonym default to null, so a row that never
     * sets them stores NULL rather than an empty string.
     */
    @ColumnInfo(name = "antonym")
    var antonym: String? = null

    @ColumnInfo(name = "synonym")
    var synonym: String? = null

    @ColumnInfo(name = "example")
    var example: String? = ""

    @ColumnInfo(name = "imageUrl")
    var imageUrl: String? = ""

    @ColumnInfo(name = "imageDesc")
    var imageDesc: String? = ""

    @ColumnInfo(name = "videoUrl")
    var videoUrl: String? = ""

    @ColumnInfo(name = "videoDesc")
    var videoDesc: String? = ""

    @ColumnInfo(name = "quiz")
    var quiz: String? = ""

    @ColumnInfo(name = "quizWord")
    var quizWord: String? = ""

    @ColumnInfo(name = "op1")
    var op1: String? = ""

    @ColumnInfo(name = "op2")
    var op2: String? = ""

    @ColumnInfo(name = "op3")
    var op3: String? = ""

    @ColumnInfo(name = "correctAnswer")
    var correctAnswer: String? = ""
}
