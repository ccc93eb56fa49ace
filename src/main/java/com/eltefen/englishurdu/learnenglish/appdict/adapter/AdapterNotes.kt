/*
 * Shows word and meaning note rows in a RecyclerView and manages a multi-select mode. A long press
 * on any row turns selection mode on, which shows every row's checkbox and reports -1 to the
 * listener. Outside that mode, a tap reports the row's position instead. Checked rows are tracked
 * by their word string, and each checkbox change or bulk selection reports the new count.
 */
package com.eltefen.englishurdu.learnenglish.appdict.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.eltefen.englishurdu.learnenglish.R
import com.eltefen.englishurdu.learnenglish.appdict.interfaces.SelectionListener
import com.eltefen.englishurdu.learnenglish.appdict.model.NoteModel

class AdapterNotes(
    private var listItems: List<NoteModel>,
    private val selectionListener: SelectionListener
) :
    RecyclerView.Adapter<AdapterNotes.NotesHolder>() {

    /**
     * Selection mode flag. Once a long press sets it, nothing in this class sets it back to false.
     */
    var isLong = false
    /**
     * Checked state is looked up by word, so rows sharing a word show the same check.
     */
    var selectedItems: ArrayList<String> = ArrayList()
    var selectAll = false

    class NotesHolder(view: View) : RecyclerView.ViewHolder(view) {
        val word: TextView = view.findViewById(R.id.tvCopy)
        val note: TextView = view.findViewById(R.id.tvCopy1)
        val cbSel: AppCompatCheckBox = view.findViewById(R.id.cbSel)
        val parent: ConstraintLayout = view.findViewById(R.id.parent)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotesHolder {
        return NotesHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.row_notes, parent, false
            )
        )
    }

    override fun getItemCount(): Int = listItems.size

    override fun onBindViewHolder(holder: NotesHolder, position: Int) {
        holder.word.text = listItems[position].word
        holder.note.text = listItems[position].meaning
        // Restored from selectedItems on every bind because holders are reused for other rows.
        holder.cbSel.isChecked = selectedItems.contains(listItems[position].word)
        holder.cbSel.visibility = if (isLong) View.VISIBLE else View.GONE
        holder.parent.setOnLongClickListener {
            if (!isLong) {
                isLong = true
                // -1 marks the switch into selection mode rather than a count, and
                // notifyDataSetChanged rebinds all rows so their checkboxes appear.
                selectionListener.onSelection(-1)
                notifyDataSetChanged()
            }
            true
        }
        holder.parent.setOnClickListener {
            if (!isLong)
                selectionListener.onItemClick(position)
        }
        holder.cbSel.setOnClickListener {
            if (holder.cbSel.isChecked)
                selectedItems.add(listItems[position].word)
            else {
                // Unchecking any row drops the select-all flag.
                selectAll = false
                selectedItems.remove(listItems[position].word)
            }
            selectionListener.onSelection(selectedItems.size)
        }
    }

    /**
     * Clears the selection and, when value is true, adds every word. For example, with 5 notes
     * true returns 5 and false returns 0.
     */
    fun selectionProcess(value: Boolean): Int {
        if (selectedItems.isNotEmpty()) {
            selectedItems.clear()
        }
        if (value) {
            for (model in listItems) {
                selectedItems.add(model.word)
            }
        }
        selectAll = value
        notifyDataSetChanged()
        return selectedItems.size
    }
}
