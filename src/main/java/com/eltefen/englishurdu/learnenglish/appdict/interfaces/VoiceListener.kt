/*
 * Callback for a speak tap, giving position, type and the tapped image view.
 */
package com.eltefen.englishurdu.learnenglish.appdict.interfaces

import androidx.appcompat.widget.AppCompatImageView

interface VoiceListener {
    fun onSpeakClick(pos: Int, type: Int, view: AppCompatImageView)
}
