/*
 * Shows a list of Noti entries as one of four row kinds: dictionary entry, quiz, image or video.
 * Each entry's type string picks the kind, and that choice sets both the layout to inflate and the
 * holder class to build. onBindViewHolder fills the holder from the entry at that position. Taps
 * on dictionary, image and quiz rows report the position through OnNotificationClick. Quiz rows
 * also check the picked option against the entry's correctAnswer, and video rows handle their own
 * taps.
 */
package com.eltefen.englishurdu.learnenglish.appdict.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.eltefen.englishurdu.learnenglish.R
import com.eltefen.englishurdu.learnenglish.appdict.db.Noti
import com.eltefen.englishurdu.learnenglish.appdict.utils.NetworkUtil
import com.squareup.picasso.Picasso

import java.util.ArrayList

/**
 * listNoti is read by index in getItemViewType, onBindViewHolder and the holders' listeners, so
 * any change to the list must be followed by a matching RecyclerView notify call to keep positions
 * in step.
 */
class AdapterNotification(
    private var context: Context,
    private var listNoti: ArrayList<Noti>,
    private var onNotificationClick: OnNotificationClick
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * These keys are compared against the lowercased type, so the stored type's letter case does
     * not matter.
     */
    private val viewDict = "dictionary"
    private val viewQuiz = "quiz"
    private val viewImage = "image"
    /**
     * videoUrl is used as the id placed between thumbnailPrefix and thumbnailPostfix to build the
     * thumbnail image address.
     */
    val thumbnailPrefix = "https://img.youtube.com/vi/"
    val thumbnailPostfix = "/0.jpg"

    /**
     * Receives the adapter position of a tapped dictionary, image or quiz row.
     */
    interface OnNotificationClick {
        fun onClicked(pos: Int)
    }

    /**
     * The layout resource id doubles as the view type, so onCreateViewHolder can map it straight
     * back to a layout. For example, the type "Quiz" becomes "quiz" and gives row_noti_quiz. Any
     * type other than the three keys, including an unexpected one, is shown as a video row.
     */
    override fun getItemViewType(position: Int): Int {
        return when (listNoti[position].type.toString().lowercase()) {
            viewDict -> R.layout.row_noti_dict
            viewQuiz -> R.layout.row_noti_quiz
            viewImage -> R.layout.row_noti_image
            else -> R.layout.row_noti_video
        }
    }

    override fun getItemCount(): Int {
        return listNoti.size
    }

    /**
     * Each branch must build the holder class that onBindViewHolder later casts to for the same
     * view type. Changing one side without the other would throw a ClassCastException.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            R.layout.row_noti_dict -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.row_noti_dict, parent, false)
                DictionaryHolder(view)
            }
            R.layout.row_noti_image -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.row_noti_image, parent, false)
                ImageHolder(view)
            }
            R.layout.row_noti_quiz -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.row_noti_quiz, parent, false)
                QuizHolder(view)
            }
            else -> {
                val view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.row_noti_video, parent, false)
                VideoHolder(view)
            }
        }
    }

    /**
     * The view type is computed again from the entry rather than read from the holder. This is
     * correct only while the entry at this position still has the type it was created with.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            R.layout.row_noti_dict -> {
                (holder as DictionaryHolder).setData(listNoti[position])
                // The lambda captures the position this row was bound at and passes that value to
                // the callback.
                holder.itemView.setOnClickListener { onNotificationClick.onClicked(position) }
            }
            R.layout.row_noti_image -> {
                (holder as ImageHolder).setData(listNoti[position])
                holder.itemView.setOnClickListener { onNotificationClick.onClicked(position) }
            }
            R.layout.row_noti_quiz -> {
                (holder as QuizHolder).setData(position, listNoti[position])
                holder.itemView.setOnClickListener { onNotificationClick.onClicked(position) }
            }

            else -> (holder as VideoHolder).setData(listNoti[position])

        }
    }

    /**
     * Applies three spans over the whole string: 1.1 times the size, black and bold. The result
     * can be set as text or appended to existing text while keeping the rest of that text
     * unstyled.
     */
    private fun getBoldText(text: String): Spannable {
        val quiz: Spannable = SpannableString(text)
        quiz.setSpan(RelativeSizeSpan(1.1f), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        quiz.setSpan(ForegroundColorSpan(Color.BLACK), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        quiz.setSpan(StyleSpan(Typeface.BOLD), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return quiz
    }

    /**
     * Video rows get no adapter-level click listener. Instead, setData registers this holder
     * itself as the row's click listener.
     */
    inner class VideoHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        private val hItemView: View = view
        private var tvDate: TextView = view.findViewById(R.id.tvDate)
        private val tvDesc: TextView = view.findViewById(R.id.tvDesc)
        private var imgThumbnail: AppCompatImageView = view.findViewById(R.id.imgThumbnail)

        fun setData(data: Noti) {
            hItemView.setOnClickListener(this)
            tvDate.text =data.date
            tvDesc.text = data.videoDesc

             // Picasso loads the thumbnail asynchronously into imgThumbnail. For a videoUrl of
             // "abc", the loaded address is thumbnailPrefix + "abc" + thumbnailPostfix.
             Picasso
                    .get()
                    .load(thumbnailPrefix + data.videoUrl + thumbnailPostfix)
                    .into(imgThumbnail)

        }

        /**
         * The tap result depends on connectivity at the moment of the tap: it shows one toast when
         * connected and another when offline.
         */
        override fun onClick(v: View?) {
            if (NetworkUtil.isConnected(context)) {
                Toast.makeText(context, "Player", Toast.LENGTH_SHORT).show()
                var noti = listNoti[adapterPosition]
            }
            else
                Toast.makeText(context, "No internet connection", Toast.LENGTH_SHORT).show()

        }

    }

    inner class DictionaryHolder(view: View) : RecyclerView.ViewHolder(view),
        View.OnClickListener {
        private val hItemView: View = view
        private val tvDate: TextView = view.findViewById(R.id.tvDate)
        private val tvWord: TextView = view.findViewById(R.id.tvWord)
        private val tvMeaning: TextView = view.findViewById(R.id.tvMeaning)
        private val tvAntonym: TextView = view.findViewById(R.id.tvAntonym)
        private val tvSynonym: TextView = view.findViewById(R.id.tvSynonym)
        private val tvPronunciation: TextView = view.findViewById(R.id.tvPronunciation)
        private val tvExample: TextView = view.findViewById(R.id.tvExample)

        /**
         * Copies the entry's text fields one to one into their TextViews, with no formatting or
         * fallback for missing values.
         */
        fun setData(data: Noti) {
            tvDate.text = data.date
            tvWord.text = (data.word)
            tvMeaning.text = (data.meaning)
            tvAntonym.text =(data.antonym)
            tvSynonym.text = (data.synonym)
            tvPronunciation.text = (data.pronunciation)
            tvExample.text = (data.example)
        }

        override fun onClick(v: View?) {
            Toast.makeText(context, "WordHolder Clicked", Toast.LENGTH_SHORT).show()
        }
    }

    inner class QuizHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {
        private val hItemView: View = view
        private val tvDate: TextView = view.findViewById(R.id.tvDate)
        private val tvQuiz: TextView = view.findViewById(R.id.tvQuiz)
        private val tvQuizWord: TextView = view.findViewById(R.id.tvQuizWord)
        private val rgOptions: RadioGroup = view.findViewById(R.id.rgOptions)
        private val rbOption1: RadioButton = view.findViewById(R.id.rbOption1)
        private val rbOption2: RadioButton = view.findViewById(R.id.rbOption2)
        private val rbOption3: RadioButton = view.findViewById(R.id.rbOption3)
        private val tvCorrectAns: TextView = view.findViewById(R.id.tvCorrectAns)

        fun setData(position: Int, data: Noti) {
            // A recycled holder drops the earlier quiz's answer first, with the listener off so
            // that clearing the check is not taken as an answer.
            rgOptions.setOnCheckedChangeListener(null)
            rgOptions.clearCheck()
            rgOptions.isEnabled = true
            rbOption1.isEnabled = true
            rbOption2.isEnabled = true
            rbOption3.isEnabled = true
            tvCorrectAns.visibility = TextView.GONE
            rgOptions.setOnCheckedChangeListener(this)

            tvDate.text = data.date
            tvQuiz.text = data.quiz
            // A word such as "brave" is shown in bold, followed by " means?" in the view's plain
            // style. If quizWord is null, the text is cleared first and only " means?" remains.
            tvQuizWord.text = data.quizWord?.let { getBoldText(it) }
            tvQuizWord.append(" means?")
            // Stores the bind position on the group. The answer check itself looks up the entry
            // through adapterPosition instead.
            rgOptions.tag = position
            rbOption1.text = data.op1
            rbOption2.text = data.op2
            rbOption3.text = data.op3
            // The answer text is built now but stays hidden until an option is checked.
            tvCorrectAns.text = ("Correct answer: ")
            // A null correctAnswer leaves only the label.
            tvCorrectAns.append(data.correctAnswer?.let { getBoldText(it) } ?: "")

        }

        override fun onClick(v: View?) {
            Toast.makeText(context, "QuizHolder Clicked", Toast.LENGTH_SHORT).show()

        }

        /**
         * Runs when the user picks an option. The checked RadioButton's text is compared exactly,
         * case included, with the entry's correctAnswer, and a toast reports whether the pick was
         * right or wrong.
         */
        override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
            var noti = listNoti[adapterPosition]
            val rb: RadioButton? = group?.findViewById(checkedId)
            val text = rb?.text.toString()
            Toast.makeText(
                context,
                if (text == noti.correctAnswer) "Correct answer" else "Wrong answer",
                Toast.LENGTH_SHORT
            ).show()
            // Disabling every option locks in the first answer, and showing tvCorrectAns reveals
            // the right choice. Both stay this way until setData resets them when the holder is
            // bound again.
            rgOptions.isEnabled = false
            rbOption1.isEnabled = false
            rbOption2.isEnabled = false
            rbOption3.isEnabled = false
            tvCorrectAns.visibility = TextView.VISIBLE
        }


    }

    inner class ImageHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        private val hItemView: View = view
        private val tvDate: TextView = view.findViewById(R.id.tvDate)
        private val imgPic: AppCompatImageView = view.findViewById(R.id.imgPic)
        private val tvImgWord: TextView = view.findViewById(R.id.tvImgWord)

        /**
         * The image loads asynchronously from imageUrl, while the date and description text are
         * set right away.
         */
        fun setData(data: Noti) {
            tvDate.text = data.date
            tvImgWord.text = (data.imageDesc)

            Picasso.get().load(data.imageUrl).into(imgPic)
        }

        override fun onClick(v: View?) {
            Toast.makeText(context, "ImageHolder Clicked", Toast.LENGTH_SHORT).show()

        }

    }
}
