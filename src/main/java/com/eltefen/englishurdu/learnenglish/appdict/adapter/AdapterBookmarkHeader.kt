/*
 * Shows bookmarks as titled groups. Each outer row holds a title and a nested list, and each
 * nested list gets a fresh AdapterItems over one group of Text entries. The outer adapter owns the
 * selection state (isLong, selectedItems, selectAll), and the inner classes read and change it
 * directly, so checks in any group add to one shared total. A long press turns on selection mode
 * and reports -1, a checkbox click adds or removes the entry's meaning and reports the new count,
 * and selectionProcess checks or clears everything at once. listBookmarks, header1 and header2
 * must be assigned before the list is first laid out.
 */
package com.eltefen.englishurdu.learnenglish.appdict.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.eltefen.englishurdu.learnenglish.R
import com.eltefen.englishurdu.learnenglish.appdict.db.Text
import com.eltefen.englishurdu.learnenglish.appdict.interfaces.SelectionListener

class AdapterBookmarkHeader(private var context: Context, private val selectionListener: SelectionListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds one inner list per outer row, so its size is the number of groups shown.
     */
    lateinit var listBookmarks: ArrayList<ArrayList<Text>>
    lateinit var header1: String
    lateinit var header2: String
    var selectAll = false
    var isLong = false
    /**
     * Holds the meanings of checked entries rather than positions, so a check survives recycling
     * and applies across groups.
     */
    var selectedItems = ArrayList<String>()

    override fun getItemCount(): Int = listBookmarks.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_my_bookmark, parent, false)
        return HeadingHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates HeadingHolder.
        val holder = holder as HeadingHolder
        val listBookItemHeader = listBookmarks[position]
        holder.setData(position, listBookItemHeader)
    }

    inner class HeadingHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        private val hItemView: View = view
        private val tvTitle: TextView = view.findViewById(R.id.tvTitle)

        override fun onClick(v: View?) {
            Log.d("onClick", "WordHolder Clicked")
        }

        fun setData(position: Int, row: ArrayList<Text>) {
            val rv = hItemView.findViewById<RecyclerView>(R.id.rvItem)
            val llm = LinearLayoutManager(context)
            rv.layoutManager = llm
            // A rebound holder keeps the divider of its first bind.
            if (rv!!.itemDecorationCount == 0)
                rv.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
            rv.setHasFixedSize(true)

            // Only the first group gets header1; every later position (1, 2 and on) shows header2.
            if (position == 0) {
                tvTitle.setText(header1)
            } else {
                tvTitle.setText(header2)
            }

            // A new inner adapter is built on every bind. So each rebind, such as after
            // selectionProcess calls notifyDataSetChanged, redraws the group's checkboxes from the
            // shared state.
            val innerAdapter = AdapterItems(selectionListener)
            innerAdapter.listHeader = row
            rv.adapter = innerAdapter
        }

    }

    inner class AdapterItems(private val selectionListener: SelectionListener) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        lateinit var listHeader: ArrayList<Text>

        override fun getItemCount(): Int = listHeader.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_word, parent, false)
            return ItemsHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

            val holder = holder as ItemsHolder
            val listBookItem = listHeader[position]
            holder.setData(listBookItem)
            // position is captured at bind time, and meaning!! throws if an entry has no meaning.
            // The count sent is the total over all groups, since selectedItems is shared.
            holder.cbSel.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (holder.cbSel.isChecked) {
                        selectedItems.add(listHeader[position].meaning!!)
                    } else {
                        selectAll = false
                        selectedItems.remove(listHeader[position].meaning!!)
                    }
                    selectionListener.onSelection(selectedItems.size)
                }
            })
        }

        inner class ItemsHolder(view: View) : RecyclerView.ViewHolder(view),
            View.OnClickListener, View.OnLongClickListener {
            private val wItemView: View = view
            private lateinit var wRow: Text
            private val tvItem: TextView = view.findViewById(R.id.tvItem)
            val cbSel: AppCompatCheckBox = view.findViewById(R.id.cbSel)

            fun setData(row: Text) {
                wRow = row
                wItemView.setOnClickListener(this)
                wItemView.setOnLongClickListener(this)
                tvItem.text = row.searchedText
                // Check state is rebuilt from selectedItems on every bind, so a recycled row does
                // not keep a previous entry's check.
                cbSel.isChecked = selectedItems.contains(row.meaning)
                cbSel.visibility = if (isLong) View.VISIBLE else View.GONE
            }

            override fun onLongClick(v: View?): Boolean {
                // Only the first long press reports -1, a value no selection count can take; later
                // long presses just consume the event.
                if (!isLong) {
                    isLong = true
                    selectionListener.onSelection(-1)
                }
                return true
            }

            override fun onClick(v: View?) {
                // In selection mode a row tap does nothing, and only the checkbox changes the
                // selection.
                if (!isLong) {
                    selectionListener.onItemClick(wRow)
                }
            }

        }
    }

    /**
     * Clears the selection and, if value is true, adds every entry's meaning from every group;
     * groups of 2 and 3 entries give 5. A meaning found in two entries is added twice. Returns the
     * new count, which is 0 when value is false.
     */
    fun selectionProcess(value: Boolean): Int {
        if (selectedItems.isNotEmpty())
            selectedItems.clear()

        if (value) {
            for (item in listBookmarks) {
                for (itemH in item){
                    selectedItems.add(itemH.meaning!!)
                }
            }
        }
        this.selectAll = value
        notifyDataSetChanged()

        return selectedItems.size
    }
}
