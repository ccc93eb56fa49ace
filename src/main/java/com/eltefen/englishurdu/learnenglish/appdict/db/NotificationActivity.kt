/*
 * Lists the stored notifications newest first and marks one as opened when the user taps it.
 * onCreate binds the views, then setData gets the notification DAO from AppDatabaseNoti, loads
 * every row, sorts the rows by their yyyy-MM-dd date in descending order and gives them to
 * AdapterNotification. This activity is passed as the adapter's click listener. If there are no
 * rows, a toast appears instead of the list. doInBack runs the same load on a single-thread
 * executor and posts the list setup back to the main thread.
 */
package com.eltefen.englishurdu.learnenglish.appdict.db

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.eltefen.englishurdu.learnenglish.R
import com.eltefen.englishurdu.learnenglish.appdict.adapter.AdapterNotification
import com.eltefen.englishurdu.learnenglish.appdict.utils.BaseActivity
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

class NotificationActivity : BaseActivity(), AdapterNotification.OnNotificationClick {

    private lateinit var toolbar: Toolbar
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapterNotification: AdapterNotification
    private lateinit var context: Context
    /**
     * Nullable because AppDatabaseNoti.getInstance is called with ?., so every DAO call here goes
     * through a safe call.
     */
    private var db: NotiDao? = null
    /**
     * In setData the adapter receives this same list object, so the positions passed to onClicked
     * index the rows it shows.
     */
    var list = ArrayList<Noti>()



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)
        context = this
        initUi()
        setData()
    }

    private fun initUi() {
        toolbar = findViewById(R.id.toolbarNotification)
        recyclerView = findViewById(R.id.recyclerView)
        toolbar.setNavigationOnClickListener {
            finish()
        }
    }

    private fun setData() {
        db = AppDatabaseNoti.getInstance(context)?.notiDao()
        // The DAO result is cast to ArrayList so Collections.sort can reorder it in place.
        list = db?.gelAllNotifications() as ArrayList<Noti>
        if (list.isNotEmpty()) {
            // newest notifications first
            Collections.sort(list, object : Comparator<Noti> {
                // The comparator creates this formatter once and reuses it for every comparison;
                // only the day is parsed, so notifications from the same day compare as equal.
                var dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")

                override fun compare(obj1: Noti?, obj2: Noti?): Int {
                    return try {
                        // The order is reversed by parsing obj2 first: if obj1 has the later date,
                        // the result is negative, so obj1 is placed ahead of obj2.
                        dateFormat.parse(obj2?.date).compareTo(dateFormat.parse(obj1?.date))
                    } catch (e: ParseException) {
                        e.printStackTrace()
                        // A date that cannot be parsed makes the pair compare as equal, so the
                        // sort continues rather than failing.
                        0
                    }
                }
            })
            adapterNotification = AdapterNotification(context, list, this)
            recyclerView.visibility = View.VISIBLE
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.setHasFixedSize(true)
            recyclerView.adapter = adapterNotification
        } else {
            Toast.makeText(context, "No Notifications", Toast.LENGTH_LONG).show()

        }


    }


    private fun doInBack() {
        val mainExecutor: Executor = ContextCompat.getMainExecutor(this)
        // Each call creates its own single-thread executor, and the DAO query runs on that thread.
        val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
        executor.execute {
            val list = db?.gelAllNotifications() as ArrayList<Noti>
            Log.e("erd", "Statuss ${list.isEmpty()}")
            // The view and adapter setup is posted back through the main executor, because views
            // may only be touched on the main thread.
            mainExecutor.execute {
                Log.e("erd", "Status ${list.isEmpty()}")
                // runs on main thread and you can update UI here
                if (list.isNotEmpty()) {
                    adapterNotification = AdapterNotification(context, list, this)
                    recyclerView.visibility = View.VISIBLE
                    recyclerView.layoutManager = LinearLayoutManager(context)
                    recyclerView.setHasFixedSize(true)
                    recyclerView.adapter = adapterNotification
                } else {
                    Toast.makeText(context, "No Notifications", Toast.LENGTH_LONG).show()

                }
            }
        }
    }

    /**
     * Only a change from unopened to opened redraws the row; tapping an already-opened row does
     * nothing.
     */
    override fun onClicked(pos: Int) {
        if (!list[pos].isOpened) {
            list[pos].isOpened = true
            adapterNotification.notifyItemChanged(pos)
        }
    }
}
