/*
 * Shows the app's stored inbox messages in a list and lets the user expand them. Messages come
 * from InboxViewModel's LiveData, which onResume reloads every time the screen comes back. The
 * observer replaces the adapter's whole list and shows the empty text when the list is empty.
 * Expansion is kept by message id inside the adapter, apart from the read flag, which goes through
 * the view model and the repository. So a tap toggles expansion and, for an unread message, also
 * marks it read.
 */
package com.telvinor.android.activity.content.inbox

import android.graphics.Typeface
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telvinor.android.R
import com.telvinor.android.TakeawayApplication
import com.telvinor.android.activity.BaseActivity
import com.telvinor.android.activity.content.inbox.model.TakeawayMessage
import com.telvinor.android.activity.content.inbox.presenter.InboxViewModel
import com.telvinor.android.common.TextProvider
import com.telvinor.android.di.factories.ViewModelInjectionFactory
import javax.inject.Inject

/**
 * The inbox: the messages kept on the device, newest first. Unread ones are in bold; a tap marks
 * a message read and shows or hides its text.
 */
class InboxActivity : BaseActivity() {

    @Inject
    lateinit var factory: ViewModelInjectionFactory

    private val viewModel: InboxViewModel by lazy {
        ViewModelProviders.of(this, factory)[InboxViewModel::class.java]
    }
    private lateinit var adapter: MessageAdapter
    private lateinit var emptyText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to run before viewModel is first read, because the lazy view model needs
        // factory; the !! throws if the order-flow component was never built.
        TakeawayApplication.orderFlowComponent!!.inject(this)
        setContentView(R.layout.activity_inbox)

        val toolbar = findViewById<Toolbar>(R.id.inboxToolbar)
        toolbar.title = TextProvider.get("inbox", "inbox", "title")
        toolbar.setNavigationOnClickListener { onBackPressed() }

        emptyText = findViewById(R.id.inboxEmpty)
        emptyText.text = TextProvider.get("inbox", "inbox", "empty")

        adapter = MessageAdapter()
        findViewById<RecyclerView>(R.id.inboxList).apply {
            layoutManager = LinearLayoutManager(this@InboxActivity)
            adapter = this@InboxActivity.adapter
        }
        // Bound to the activity's lifecycle, so list updates are delivered only while it is
        // started.
        viewModel.messages.observe(this, Observer { messages ->
            adapter.messages = messages
            emptyText.visibility = if (messages.isEmpty()) View.VISIBLE else View.GONE
        })
    }

    override fun onResume() {
        super.onResume()
        // Reloading on each resume picks up messages stored while the screen was in the
        // background.
        viewModel.loadMessages()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Adds the slide-right exit after the default back handling; the toolbar's navigation
        // button goes through the same path.
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right)
    }

    private inner class MessageAdapter : RecyclerView.Adapter<MessageViewHolder>() {

        var messages: List<TakeawayMessage> = emptyList()
            set(value) {
                // A new list redraws every row. Expanded state survives because it is kept by id,
                // not by position.
                field = value
                notifyDataSetChanged()
            }

        /**
         * Ids of messages whose body is shown. It lives only as long as the adapter, so it starts
         * empty whenever the activity is recreated.
         */
        private val expanded = mutableSetOf<Long>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            MessageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_inbox_message, parent, false))

        override fun getItemCount() = messages.size

        override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
            val message = messages[position]
            holder.title.text = message.title
            holder.title.setTypeface(null, if (message.watched) Typeface.NORMAL else Typeface.BOLD)
            holder.subheader.text = message.subheader
            // Formatted with the device's own date format, not the app's language.
            holder.date.text = DateFormat.getDateFormat(holder.itemView.context).format(message.date.time)
            holder.body.text = message.parrotImage
            holder.body.visibility = if (message.id in expanded) View.VISIBLE else View.GONE
            holder.image.visibility = if (message.linkToImage) View.VISIBLE else View.GONE
            holder.itemView.setOnClickListener {
                // remove returns false when the id was absent, so one tap toggles: an expanded row
                // collapses and a collapsed one expands.
                if (!expanded.remove(message.id)) {
                    expanded.add(message.id)
                }
                // For an unread message the view model publishes a new list with it read, and the
                // observer's full redraw shows the new expansion. A read message produces no new
                // list, so its row is redrawn here.
                if (!message.watched) {
                    viewModel.markRead(message)
                } else {
                    notifyItemChanged(holder.adapterPosition)
                }
            }
        }
    }

    private class MessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.inboxMessageTitle)
        val subheader: TextView = view.findViewById(R.id.inboxMessageSubheader)
        val date: TextView = view.findViewById(R.id.inboxMessageDate)
        val body: TextView = view.findViewById(R.id.inboxMessageBody)
        val image: View = view.findViewById(R.id.inboxMessageImage)
    }
}
