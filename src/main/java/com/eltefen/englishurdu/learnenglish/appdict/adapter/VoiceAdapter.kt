/*
 * Shows a chat-like list of Voice entries as two row styles, picked by each entry's user value (1
 * or 2); each row shows the word and its meaning beside a speak icon, blue for user 1 and red for
 * user 2. Entries arrive through the constructor, setConversation or updateConversation, and
 * clearChat removes them. Each change redraws the whole list, and once there are more than two
 * entries the list scrolls to the last one. The row holders are inner classes, so they read the
 * adapter's context and listener. Tapping a speak icon sends the row position and user number to
 * the registered VoiceListener.
 */
package com.eltefen.englishurdu.learnenglish.appdict.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.eltefen.englishurdu.learnenglish.R
import com.eltefen.englishurdu.learnenglish.appdict.db.Voice
import com.eltefen.englishurdu.learnenglish.appdict.interfaces.VoiceListener

class VoiceAdapter(
    nContext: Context,
    nData: ArrayList<Voice>,
    mRecycler: RecyclerView
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    /**
     * The list passed in is kept as the same object, not copied, so adding and clearing here also
     * changes the caller's list.
     */
    var mData: ArrayList<Voice>

    /**
     * These view-type codes match the Voice.user values 1 and 2, so getItemViewType can return
     * them directly.
     */
    private val TYPE_VOICE1: Int = 1
    private val TYPE_VOICE2: Int = 2

    private var context: Context
    private var recycler : RecyclerView

    init {
        mData = nData
        recycler = mRecycler
        this.context = nContext
        // The list scrolls only when there are more than two entries; with 3 entries it scrolls to
        // position 2, the newest.
        if(nData.size>2){
            recycler.scrollToPosition(mData.size-1)
        }
    }

    /**
     * The shared list is emptied in place, so the caller's list is emptied too.
     */
    fun clearChat(){
        if(!mData.isNullOrEmpty()){
            mData.clear()
        }
        notifyDataSetChanged()
    }

    fun setConversation(nData: ArrayList<Voice>) {
        // The old list is emptied before it is replaced, so any other holder of that list also
        // sees it empty.
        if(!mData.isNullOrEmpty()){
            mData.clear()
        }
        mData = nData
        if(nData.size>2){
            recycler.scrollToPosition(mData.size-1)
        }
        notifyDataSetChanged()
    }

    /**
     * Appends to the shared list and redraws everything; with a fourth entry added it scrolls to
     * position 3.
     */
    fun updateConversation(voice: Voice) {
        mData.add(voice)
        if(mData.size>2){
            recycler.scrollToPosition(mData.size-1)
        }
        notifyDataSetChanged()
    }

    /**
     * A user value other than 1 or 2 gives -1.
     */
    override fun getItemViewType(position: Int): Int {
        return if (mData[position].user == 1) {
            TYPE_VOICE1
        } else if (mData[position].user == 2) {
            TYPE_VOICE2
        } else {
            -1
        }
    }

    /**
     * The view type selects the layout and holder class: adapter_voice1 goes with User1 and
     * adapter_voice2 with User2.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder? = null

        when (viewType) {
            TYPE_VOICE1 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_voice1, parent, false)
                holder = User1(view)
            }
            TYPE_VOICE2 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_voice2, parent, false)
                holder = User2(view)
            }
        }
        return holder!!
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder's itemViewType is the type it was created for, so each cast matches the class
        // built in onCreateViewHolder.
        when (holder.itemViewType) {
            TYPE_VOICE1 -> {
                val user1 = holder as User1
                user1.showDetails(mData[position])
            }
            TYPE_VOICE2 -> {
                val user2 = holder as User2
                user2.showDetails(mData[position])
            }
        }
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * This listener is optional; while it is null, taps on the speak icon do nothing.
     */
    private var voiceListener : VoiceListener?= null
    fun setOnCallbackListener(voiceListener : VoiceListener?){
        this.voiceListener = voiceListener
    }

    private var sourceLanguage : String ?= null
    private var targetLanguage : String ?= null

    /* HOLDER */
    inner class User1(itemView : View): RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private val tvSourceText : TextView = itemView.findViewById(R.id.tvSourceText)
        private val tvTargetText : TextView = itemView.findViewById(R.id.tvTargetText)
        private val imgSpeak : AppCompatImageView = itemView.findViewById(R.id.imgSpeak)

        /**
         * The click listener is attached again on every bind; the holder itself is the listener,
         * so the position is read when the tap happens.
         */
        fun showDetails(voice : Voice){
            tvSourceText.text = voice.word
            tvTargetText.text = voice.mean
            imgSpeak.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_speak_blue_24))
            imgSpeak.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // Sends the holder's current adapterPosition, not the position it was bound at, with 1
            // to mark a user-1 row.
            when (v!!.id) {
                R.id.imgSpeak ->{
                    voiceListener?.onSpeakClick(
                        adapterPosition,
                        1, v as AppCompatImageView
                    )
                }
            }
        }
    }
    /**
     * Works like User1 but shows the red speak icon and reports 2 as the user number.
     */
    inner class User2(itemView : View): RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private val tvSourceText : TextView = itemView.findViewById(R.id.tvSourceText)
        private val tvTargetText : TextView = itemView.findViewById(R.id.tvTargetText)
        private val imgSpeak : AppCompatImageView = itemView.findViewById(R.id.imgSpeak)

        fun showDetails(voice : Voice){
            tvSourceText.text = voice.word
            tvTargetText.text = voice.mean
            imgSpeak.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_speak_red_24))
            imgSpeak.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            when (v!!.id) {
                R.id.imgSpeak ->{
                    voiceListener?.onSpeakClick(
                        adapterPosition,
                        2, v as AppCompatImageView
                    )
                }
            }
        }
    }
}
