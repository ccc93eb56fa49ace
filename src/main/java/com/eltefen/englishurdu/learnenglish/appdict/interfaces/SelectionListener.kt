/*
 * Callbacks for a clicked position, a selection count, or a clicked Text row.
 */
package com.eltefen.englishurdu.learnenglish.appdict.interfaces

import com.eltefen.englishurdu.learnenglish.appdict.db.Text

interface SelectionListener {
    fun onItemClick(pos: Int)
    fun onSelection(items: Int)
    fun onItemClick(row: Text)
}
