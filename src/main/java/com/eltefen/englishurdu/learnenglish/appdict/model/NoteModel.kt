/*
 * Holds a word and its meaning, copied from the constructor arguments in init, and implements
 * Serializable so instances can go through Java serialization.
 */
package com.eltefen.englishurdu.learnenglish.appdict.model

import java.io.Serializable

class NoteModel(mWord: String, mMeaning: String):Serializable {


    var word = ""
    var meaning = ""

    /**
     * Reading listNoteModel before anything assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listNoteModel: ArrayList<NoteModel>
init {
    this.word = mWord
    this.meaning = mMeaning
}

}
