/*
 * Connects ChatViewModel to the screen. The stored chat is observed and redrawn whole on each
 * change. Fetches write into storage rather than into the adapter: first the chat details, then
 * pages of older messages keyed by lastChat. Sending, deleting and resending go through the view
 * model, and any failure shows a snackbar. The Pusher subscription lasts from onStart to onStop
 * and uses chatId, which onCreate sets before either runs.
 */
package be.peldania.app.ui.chat

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.MimeTypeMap
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import be.peldania.app.App
import be.peldania.app.R
import be.peldania.app.adapters.SingleChatAdapter
import be.peldania.app.customviews.EndlessScrollListener
import be.peldania.app.data.model.Chat
import be.peldania.app.extensions.getThemeColor
import be.peldania.app.extensions.snackbar
import be.peldania.app.extensions.startWeb
import be.peldania.app.ui.chatdetail.ChatDetailActivity
import be.peldania.app.ui.imagepreview.ImagePreviewActivity
import be.peldania.app.ui.profile.ProfileActivity
import kotlinx.android.synthetic.main.activity_chat.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

/**
 * One conversation ("chat_id"): its messages newest at the bottom, older pages loaded while
 * scrolling up, text and image messages sent, one's own deleted, new ones arriving over Pusher
 * while shown. Started with "SHARED_INTENT" it sends the shared text ("SHARED_TEXT") or, with
 * "SHARED_IMAGE", the image at "SHARED_URI".
 */
class ChatActivity : AppCompatActivity() {

    private lateinit var mViewModel: ChatViewModel
    /**
     * Stays -1 until onCreate reads the extra, and also when the extra is missing.
     */
    private var chatId: Long = -1
    /**
     * The adapter is built with the activity, but its callbacks only read mViewModel when they
     * fire, which is after onCreate has set it. An attachment whose mime contains "image" opens
     * the preview, and any other opens in the browser. A message without an id is not deleted.
     */
    private val adapter = SingleChatAdapter(
        emptyList(),
        openAttachmentCallback = { _, attachment ->
            if (attachment.mime.contains("image"))
                startActivity(Intent(this, ImagePreviewActivity::class.java).putExtra(ImagePreviewActivity.PICTURE_PATH, attachment.file))
            else startWeb(attachment.file)
        },
        deleteMessageCallback = { _, message ->
            message.id?.let { mViewModel.deleteMessage(chatId, it, ::onError) {} }
        },
        onProfileCallback = { startActivity(Intent(this, ProfileActivity::class.java).putExtra("profile_id", it)) },
        resendMessageCallBack = { mViewModel.resendMessage(it, ::onError) }
    )
    /**
     * Registered as a field because it must be registered before the activity starts. The uri is
     * null when the user cancels, and then nothing is sent.
     */
    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent()) { it?.let(::sendImage) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        chatId = intent.getLongExtra("chat_id", -1)
        mViewModel = ViewModelProviders.of(this).get(ChatViewModel::class.java)
        mViewModel.setChat(chatId)

        // With reverseLayout, position 0 sits at the bottom, so the newest-first data puts the
        // newest message at the bottom. Scrolling up reaches the list end, which triggers the
        // older-page load.
        val layoutManager = LinearLayoutManager(this).apply { reverseLayout = true }
        rvMessages.layoutManager = layoutManager
        rvMessages.adapter = adapter
        rvMessages.addOnScrollListener(EndlessScrollListener(layoutManager) { _, _, _ -> loadOlderMessages() })

        // chatLive is nullable. When it is null, no observer is added and the header and messages
        // are never drawn.
        mViewModel.chatLive?.observe(this, Observer { showChat(it) })
        // The messages are added to the stored chat, so they are asked for once it is stored (a
        // chat opened from a notification may not be yet).
        mViewModel.updateChatDetails(chatId, ::onError) { loadOlderMessages() }

        ivBack.setOnClickListener { onBackPressed() }
        llChatHeader.setOnClickListener {
            startActivityForResult(
                Intent(this, ChatDetailActivity::class.java).putExtra("chat_id", chatId),
                ChatDetailActivity.REQUEST_EXIT
            )
        }
        // Blank input sends nothing. The field is cleared at once, without waiting for the send to
        // finish.
        ivSendMessage.setOnClickListener {
            val text = etChatMessage.text.toString().trim()
            if (text.isNotEmpty()) {
                mViewModel.createChatMessage(chatId, text = text, onError = ::onError)
                etChatMessage.text = null
            }
        }
        ivAttachImage.setOnClickListener { pickImage.launch("image/*") }

        // Checking for no saved state keeps a rotation from sending the shared item a second time.
        if (savedInstanceState == null && intent.getBooleanExtra("SHARED_INTENT", false)) {
            if (intent.getBooleanExtra("SHARED_IMAGE", false))
                intent.getStringExtra("SHARED_URI")?.let { sendImage(Uri.parse(it)) }
            else intent.getStringExtra("SHARED_TEXT")?.takeIf { it.isNotBlank() }?.let {
                mViewModel.createChatMessage(chatId, text = it, onError = ::onError)
            }
        }
    }

    private fun showChat(chat: Chat) {
        tvChatTitle.text = chat.name
        // The name's first letter is the placeholder, and an empty name passes null.
        ivChatImage.setImage(chat.image, chat.name.firstOrNull()?.toString(), getThemeColor())
        // Any type other than "private" is treated as a group chat.
        adapter.isGroupChat = chat.type != "private"
        // Newest first. A message without created_at sorts as 0 and lands at the oldest end.
        adapter.data = chat.messages.sortedByDescending { it.created_at ?: 0 }
        adapter.notifyDataSetChanged()
        // Jumps to the newest message only when the bottom is already in view. An empty list gives
        // -1, which also passes. Loading older pages therefore does not pull the view down.
        if ((rvMessages.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() <= 0)
            rvMessages.scrollToPosition(0)
    }

    /**
     * Asks for the page before ChatViewModel.lastChat; a short page leaves no cursor (-1), after
     * which there is nothing older to ask for.
     */
    private fun loadOlderMessages() {
        if (mViewModel.lastChat < 0) return
        // The second value the callback gets is not used. Only the cursor is kept for the next
        // page.
        mViewModel.updateChat(chatId, ::onError) { cursor, _ -> mViewModel.lastChat = cursor }
    }

    /** Copies the picked or shared image to a cache file and uploads it as the attachment. */
    private fun sendImage(uri: Uri) {
        // The mime type comes from the resolver first, then from the url's extension, and falls
        // back to image/jpeg.
        val mime = contentResolver.getType(uri)
            ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()))
            ?: "image/jpeg"
        // The file is named after the uri's last segment. A later image with the same name
        // overwrites the cached file.
        val file = File(cacheDir, uri.lastPathSegment?.substringAfterLast('/') ?: "image")
        try {
            // A null stream throws on the !!, and the catch below reports it like any copy
            // failure.
            contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        } catch (e: Exception) {
            onError(e.localizedMessage ?: e.toString())
            return
        }
        // The image is sent as the multipart field "file".
        val part = MultipartBody.Part.createFormData("file", file.name, RequestBody.create(MediaType.parse(mime), file))
        mViewModel.createImageMessage(chatId, file = part, onError = ::onError)
    }

    override fun onStart() {
        super.onStart()
        // Messages arrive over Pusher only while the screen is started.
        App.mPusherManager.subscribeToConversationChannel(chatId)
    }

    override fun onStop() {
        super.onStop()
        App.mPusherManager.unSubscribeToConversationChannel(chatId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When the chat is archived in the detail screen, this chat closes too.
        if (requestCode == ChatDetailActivity.REQUEST_EXIT && resultCode == ChatDetailActivity.RESULT_ARCHIVED) finish()
    }

    private fun onError(message: String) {
        snackbar(message)
    }
}
