/*
 * Lists recent words with their meanings and offers a selection mode in which each row shows a
 * checkbox. The selection is kept as a list of words rather than positions, so each bind restores
 * a row's own check state. A long press turns selection mode on, reports -1 and rebinds all rows
 * so the checkboxes appear. A checkbox click adds or removes the word and reports the new count,
 * and selectionProcess checks or clears all rows.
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
import com.eltefen.englishurdu.learnenglish.appdict.model.UrduDictionaryWord

class AdapterMyRecent(
    private var listItems: List<UrduDictionaryWord>,private val selectionListener: SelectionListener

) :
    RecyclerView.Adapter<AdapterMyRecent.RecentHolder>() {

    var selectAll = false
    var isLong = false
    var selectedItems = ArrayList<String>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecentHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_recents, parent, false)
        return RecentHolder(view)
    }

    override fun getItemCount(): Int {
        return listItems.size
    }

    override fun onBindViewHolder(holder: RecentHolder, position: Int) {

        holder.word.text = listItems[position].word
        holder.note.text = listItems[position].meaning
        // Check state and visibility are set on every bind, so a recycled row shows the current
        // mode and its own word's state.
        holder.cbSel.isChecked = selectedItems.contains(listItems[position].word)
        holder.cbSel.visibility = if (isLong) View.VISIBLE else View.GONE

        holder.parent.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                if (!isLong) {
                    isLong = true
                    selectionListener.onSelection(-1)
                    // Rebinding every row is what makes the hidden checkboxes appear.
                    notifyDataSetChanged()
                }
                return true
            }

        })
        holder.parent.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!isLong) {
                    // position is the index at bind time; outside selection mode a tap reports it,
                    // and in selection mode a tap does nothing.
                    selectionListener.onItemClick(position)
                }
            }

        })
        holder.cbSel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (holder.cbSel.isChecked) {
                    selectedItems.add(listItems[position].word)
                } else {
                    // Unchecking any row drops the select-all flag.
                    selectAll = false
                    selectedItems.remove(listItems[position].word)
                }
                selectionListener.onSelection(selectedItems.size)
            }
        })

    }

    /**
     * Clears the selection and, when value is true, adds every word. For three recent words it
     * returns 3, and it returns 0 when value is false.
     */
    fun selectionProcess(value: Boolean): Int {
        if (selectedItems.isNotEmpty())
            selectedItems.clear()

        if (value) {
            for (item in listItems) {
                selectedItems.add(item.word)
            }
        }
        this.selectAll = value
        notifyDataSetChanged()

        return selectedItems.size
    }

    /**
     * Looks up the row's views once, so binds only set their contents.
     */
    class RecentHolder(view: View) : RecyclerView.ViewHolder(view) {
        val word: TextView = view.findViewById<TextView>(R.id.tvCopy)
        val note: TextView = view.findViewById<TextView>(R.id.tvCopy1)
        val cbSel: AppCompatCheckBox = view.findViewById(R.id.cbSel)
        val parent: ConstraintLayout = view.findViewById(R.id.parent)
    }

}
