/*
 * The album picker's screen. onCreate reads its options from the intent and takes the pending
 * listener. The grid is filled from MediaStore, and a tap either delivers one item or toggles it
 * in an ordered chosen set, up to the limit; the system document picker is the other source.
 * deliver and cancel share a one-shot flag. deliver copies and crops the items on an IO coroutine,
 * then finishWith sets the activity result and finishes. onDestroy hands the outcome to the
 * listener, or passes the listener on to the recreated screen after a configuration change.
 */
package com.jalberio.im.component.album

import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.res2.LayoutRes2
import app.res2.ResourceIds
import app.res2.StringResourceIds
import com.jalberio.im.component.album.config.PictureMimeType
import com.jalberio.im.component.album.engine.GlideEngine
import com.jalberio.im.component.album.entity.LocalMedia
import com.jalberio.im.component.album.listener.OnResultCallbackListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import java.io.File
import java.io.FileOutputStream

/**
 * The album picker's screen: a grid of the device's pictures (and videos when asked) from MediaStore,
 * with "All files" opening the document picker. The picked items are copied into the app's cache
 * (realPath), cropped to the asked aspect ratio when cropping is on (cutPath), then handed to the
 * listener, or put into the activity result.
 */
class PictureSelectorActivity : AppCompatActivity() {

    private var chooseMode = PictureMimeType.ofImage()
    private var multiple = false
    private var maxNum = 1
    private var crop = false
    private var gif = false
    private var withVideo = false
    private var aspectX = 1
    private var aspectY = 1
    private var listener: OnResultCallbackListener<LocalMedia>? = null
    /**
     * Set by the first deliver or cancel. Every later tap, done click or back press is ignored, so
     * the picking ends only once.
     */
    private var delivered = false
    /**
     * Stays null until finishWith runs. onDestroy uses null to tell that the picking has not ended
     * yet.
     */
    private var picked: List<LocalMedia>? = null

    private val items = ArrayList<LocalMedia>()
    /**
     * A LinkedHashSet keeps tap order, so the delivered list follows the order in which items were
     * picked.
     */
    private val chosen = LinkedHashSet<LocalMedia>()
    private lateinit var doneButton: Button
    private lateinit var adapter: GridAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The static listener is cleared right after it is taken, so a later picking cannot
        // receive this one's items.
        listener = resultListener
        resultListener = null
        chooseMode = intent.getIntExtra(EXTRA_CHOOSE_MODE, PictureMimeType.ofImage())
        multiple = intent.getBooleanExtra(EXTRA_MULTIPLE, false)
        maxNum = intent.getIntExtra(EXTRA_MAX, 1)
        crop = intent.getBooleanExtra(EXTRA_CROP, false)
        gif = intent.getBooleanExtra(EXTRA_GIF, false)
        withVideo = intent.getBooleanExtra(EXTRA_WITH_VIDEO, false)
        // Forcing at least 1 keeps cropToAspect from dividing by zero. For example, a ratio of 0:3
        // becomes 1:3.
        aspectX = intent.getIntExtra(EXTRA_ASPECT_X, 1).coerceAtLeast(1)
        aspectY = intent.getIntExtra(EXTRA_ASPECT_Y, 1).coerceAtLeast(1)

        setContentView(LayoutRes2.activity_picture_selector)
        initViews()
        items.addAll(queryMediaStore())
        adapter.notifyDataSetChanged()
        // Checking savedInstanceState keeps a recreated screen from opening the document picker a
        // second time.
        if (items.isEmpty() && savedInstanceState == null) {
            // Nothing in the gallery: go straight to the documents.
            openDocuments()
        }
    }

    private fun initViews() {
        findViewById<View>(ResourceIds.picture_right).setOnClickListener { cancel() }
        findViewById<View>(ResourceIds.picture_title).setOnClickListener { openDocuments() }
        doneButton = findViewById(ResourceIds.picture_tv_ok)
        doneButton.setOnClickListener { if (chosen.isNotEmpty()) deliver(chosen.toList()) }
        // In single mode a tap delivers at once, so the done button is hidden.
        doneButton.visibility = if (multiple) View.VISIBLE else View.GONE
        val grid = findViewById<RecyclerView>(ResourceIds.picture_recycler)
        grid.layoutManager = GridLayoutManager(this, 4)
        adapter = GridAdapter()
        grid.adapter = adapter
        updateDone()
    }

    private fun updateDone() {
        // Shows the count of chosen items, for example "Done (3)", and stays disabled until at
        // least one item is chosen.
        doneButton.text = "${getString(StringResourceIds.DONE)} (${chosen.size})"
        doneButton.isEnabled = chosen.isNotEmpty()
    }

    private fun onItemClick(media: LocalMedia) {
        if (!multiple) {
            deliver(listOf(media))
            return
        }
        // A second tap on a chosen item unpicks it. Once maxNum items are chosen, taps on new
        // items do nothing: with a limit of 9 and 9 chosen, a tenth tap changes nothing.
        if (chosen.remove(media)) {
            media.isChecked = false
        } else if (chosen.size < maxNum) {
            chosen.add(media)
            media.isChecked = true
        }
        adapter.notifyDataSetChanged()
        updateDone()
    }

    private fun queryMediaStore(): List<LocalMedia> {
        val result = ArrayList<LocalMedia>()
        // Images are always queried and videos only when withVideo is set. Each source's rows are
        // appended in turn, so all images come before all videos, each group newest first by
        // DATE_MODIFIED.
        val sources = ArrayList<Uri>()
        sources.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        if (withVideo) sources.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
        for (source in sources) {
            try {
                // A failing query, for example one without storage permission, is logged and only
                // that source is skipped; rows already read from other sources are kept.
                contentResolver.query(source, null, null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC")
                    ?.use { cursor ->
                        val idIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID)
                        val nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)
                        val mimeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)
                        val sizeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE)
                        val durationIndex = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION)
                        while (cursor.moveToNext()) {
                            val mime = if (mimeIndex >= 0) cursor.getString(mimeIndex) else null
                            if (!accepts(mime)) continue
                            // Rows are skipped when the cursor has no _ID column, since the
                            // content uri is built from the id.
                            val id = if (idIndex >= 0) cursor.getLong(idIndex) else continue
                            val media = LocalMedia()
                            media.id = id
                            // The path is the source uri with the id appended, for example id 42
                            // under the images uri.
                            media.path = ContentUris.withAppendedId(source, id).toString()
                            media.fileName = if (nameIndex >= 0) cursor.getString(nameIndex) else null
                            media.mimeType = mime
                            media.size = if (sizeIndex >= 0) cursor.getLong(sizeIndex) else 0L
                            // Images have no DURATION column, so they get 0.
                            media.duration = if (durationIndex >= 0) cursor.getInt(durationIndex) else 0
                            result.add(media)
                        }
                    }
            } catch (e: Exception) {
                Logger.error("album query failed: ${e.message}")
            }
        }
        return result
    }

    /**
     * Rules: an unknown type is accepted only in ofAll mode; a GIF only when gif is on; a video
     * only when withVideo is on; any image is accepted; anything else only in ofAll mode. For
     * example, "application/pdf" is rejected in ofImage mode.
     */
    private fun accepts(mime: String?): Boolean {
        if (mime == null) return chooseMode == PictureMimeType.ofAll()
        if (!gif && mime == "image/gif") return false
        if (mime.startsWith("video")) return withVideo
        return mime.startsWith("image") || chooseMode == PictureMimeType.ofAll()
    }

    private fun openDocuments() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        val types = PictureMimeType.mimeTypes(chooseMode, gif, withVideo)
        intent.type = if (types.size == 1) types[0] else "*/*"
        if (types.size > 1) intent.putExtra(Intent.EXTRA_MIME_TYPES, types)
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple)
        try {
            startActivityForResult(intent, REQUEST_DOCUMENTS)
        } catch (e: Exception) {
            Logger.error("no document picker: ${e.message}")
            // Without a document picker app, the screen closes only when the grid has nothing to
            // offer.
            if (items.isEmpty()) cancel()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_DOCUMENTS) return
        val uris = ArrayList<Uri>()
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Several picked documents arrive in clipData, a single one in data.
            val clip = data.clipData
            if (clip != null) {
                for (i in 0 until clip.itemCount) clip.getItemAt(i).uri?.let { uris.add(it) }
            } else {
                data.data?.let { uris.add(it) }
            }
        }
        if (uris.isEmpty()) {
            // Picking no document leaves the grid open, or ends the picking when the grid is empty.
            if (items.isEmpty()) cancel()
            return
        }
        // Documents beyond the limit are dropped: 12 picked with maxNum 9 keep the first 9. The
        // provider's DISPLAY_NAME replaces the uri's last segment when present. Documents have no
        // MediaStore id, so the id is derived from the path's hash.
        deliver(uris.take(maxNum).map { uri ->
            val media = LocalMedia()
            media.path = uri.toString()
            media.mimeType = contentResolver.getType(uri)
            media.fileName = uri.lastPathSegment
            contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                    if (nameIndex >= 0) media.fileName = cursor.getString(nameIndex)
                    if (sizeIndex >= 0) media.size = cursor.getLong(sizeIndex)
                }
            }
            media.id = media.path.hashCode().toLong()
            media
        })
    }

    private fun deliver(picked: List<LocalMedia>) {
        if (delivered) return
        delivered = true
        // Copying runs off the main thread. An item whose prepare throws is logged and left out
        // while the rest still go through; if every item fails, the list is empty and the result
        // is a cancel.
        lifecycleScope.launch(Dispatchers.IO) {
            val ready = ArrayList<LocalMedia>()
            for (media in picked) {
                try {
                    prepare(media)
                    ready.add(media)
                } catch (e: Exception) {
                    Logger.error("album copy failed [${media.path}]: ${e.message}")
                }
            }
            // setResult and finish run back on the main thread.
            withContext(Dispatchers.Main) { finishWith(ready) }
        }
    }

    /** Copies the item into the app's cache (realPath) and, with cropping on, makes its cutPath. */
    private fun prepare(media: LocalMedia) {
        val source = Uri.parse(media.path)
        val dir = File(cacheDir, "album").apply { mkdirs() }
        // Slashes are replaced so a display name cannot point into a subfolder. A blank name falls
        // back to media_ followed by the id.
        val name = (media.fileName?.takeIf { it.isNotBlank() } ?: "media_${media.id}").replace('/', '_')
        // The nanoTime prefix keeps two items with the same name from overwriting each other in
        // the cache folder.
        val target = File(dir, "${System.nanoTime()}_$name")
        // A bare path or a file uri is read straight from disk. Every other scheme goes through
        // the content resolver, and a null stream is turned into an exception.
        val input = if (source.scheme == null || source.scheme == "file") {
            File(source.path ?: media.path!!).inputStream()
        } else {
            contentResolver.openInputStream(source) ?: throw IllegalStateException("cannot open $source")
        }
        input.use { stream -> FileOutputStream(target).use { stream.copyTo(it) } }
        media.originalPath = media.path
        media.realPath = target.absolutePath
        if (media.fileName.isNullOrEmpty()) media.fileName = target.name
        // A size of 0 counts as unknown, so the copied file's length is used instead.
        if (media.size == 0L) media.size = target.length()
        // Only the bounds are decoded. BitmapFactory reports -1 for content it cannot decode, such
        // as video, and the clamp turns that into 0.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(target.absolutePath, bounds)
        media.width = bounds.outWidth.coerceAtLeast(0)
        media.height = bounds.outHeight.coerceAtLeast(0)
        // Videos are never cropped. For every other item cutPath is set, and may be null when the
        // picture cannot be decoded.
        if (crop && media.mimeType?.startsWith("video") != true) {
            media.cutPath = cropToAspect(target, dir)
        }
    }

    /** The largest centred part of the picture with the asked aspect ratio, as a JPEG. */
    private fun cropToAspect(file: File, dir: File): String? {
        // Turning the picture upright first makes the ratio apply to the picture as it is seen.
        val bitmap = upright(file, BitmapFactory.decodeFile(file.absolutePath) ?: return null)
        val width = bitmap.width
        val height = bitmap.height
        var cropWidth = width
        // Example: 4000x3000 at 1:1 gives a height of 4000, more than 3000, so the crop becomes
        // 3000x3000 at offset (500, 0). At 16:9 on 1000x1000 it is 1000x562 at offset (0, 219),
        // using integer division.
        var cropHeight = width * aspectY / aspectX
        if (cropHeight > height) {
            cropHeight = height
            cropWidth = height * aspectX / aspectY
        }
        // The size is forced to at least 1 because createBitmap rejects a width or height of 0.
        val cropped = Bitmap.createBitmap(
            bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2,
            cropWidth.coerceAtLeast(1), cropHeight.coerceAtLeast(1)
        )
        val out = File(dir, "cut_${System.nanoTime()}.jpg")
        FileOutputStream(out).use { cropped.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return out.absolutePath
    }

    /** The picture turned as its orientation tag asks. */
    private fun upright(file: File, bitmap: Bitmap): Bitmap {
        val orientation = try {
            ExifInterface(file.absolutePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        } catch (e: Exception) {
            ExifInterface.ORIENTATION_NORMAL
        }
        val matrix = Matrix()
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
            ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.postScale(-1f, 1f)
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> matrix.postScale(1f, -1f)
            // Transpose and transverse are a quarter turn combined with a horizontal mirror.
            ExifInterface.ORIENTATION_TRANSPOSE -> { matrix.postRotate(90f); matrix.postScale(-1f, 1f) }
            ExifInterface.ORIENTATION_TRANSVERSE -> { matrix.postRotate(-90f); matrix.postScale(-1f, 1f) }
            else -> return bitmap
        }
        // Filtering is on to smooth the resampled pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    private fun finishWith(ready: List<LocalMedia>) {
        // picked is set before finish, so onDestroy sees that the picking has ended.
        picked = ready
        if (ready.isEmpty()) {
            setResult(Activity.RESULT_CANCELED)
        } else {
            // The list goes in as an ArrayList so it travels as a Serializable extra. The peer id
            // is echoed back, or -1 when the caller gave none.
            setResult(
                Activity.RESULT_OK,
                Intent().putExtra(PictureSelector.EXTRA_RESULT_SELECTION, ArrayList(ready))
                    .putExtra(EXTRA_PEER_ID, intent.getIntExtra(EXTRA_PEER_ID, -1))
            )
        }
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // the listener takes the picking once the picker has ended, when the screen that asked shows again and can
        // show what it opens (a dialog of a stopped screen is not shown)
        val callback = listener ?: return
        // On a configuration change before any result, the listener goes back into the static
        // field, and the new instance's onCreate takes it over.
        if (isChangingConfigurations && picked == null) {
            // the recreated screen takes the listener over
            resultListener = callback
            listener = null
            return
        }
        // If the screen is destroyed before the picking ends for any other reason, the listener is
        // never called.
        val ready = picked ?: return
        listener = null
        if (ready.isEmpty()) callback.onCancel() else callback.onResult(ArrayList(ready))
    }

    private fun cancel() {
        // cancel shares the flag with deliver, so a cancel after a delivery has started is
        // ignored.
        if (delivered) return
        delivered = true
        finishWith(emptyList())
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        cancel()
    }

    private inner class GridAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val cell = LayoutInflater.from(parent.context).inflate(LayoutRes2.item_picture_image_grid, parent, false)
            // Each cell is a quarter of the screen width tall, which keeps the 4-column cells
            // square.
            cell.layoutParams.height = parent.resources.displayMetrics.widthPixels / 4
            return object : RecyclerView.ViewHolder(cell) {}
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val media = items[position]
            val cell = holder.itemView
            val image = cell.findViewById<ImageView>(ResourceIds.ivPicture)
            GlideEngine.createGlideEngine().loadGridImage(cell.context, media.path ?: "", image)
            // A picked cell is dimmed and framed.
            image.alpha = if (media.isChecked) 0.5f else 1f
            cell.setBackgroundColor(if (media.isChecked) Color.rgb(0x1E, 0x88, 0xE5) else Color.TRANSPARENT)
            cell.setOnClickListener { onItemClick(media) }
        }
    }

    companion object {
        const val EXTRA_CHOOSE_MODE = "album_choose_mode"
        const val EXTRA_MULTIPLE = "album_multiple"
        const val EXTRA_MAX = "album_max"
        const val EXTRA_CROP = "album_crop"
        const val EXTRA_GIF = "album_gif"
        const val EXTRA_WITH_VIDEO = "album_with_video"
        const val EXTRA_ASPECT_X = "album_aspect_x"
        const val EXTRA_ASPECT_Y = "album_aspect_y"
        const val EXTRA_PEER_ID = "album_peer_id"
        /**
         * Request code that onActivityResult checks to recognise the document picker's answer.
         */
        private const val REQUEST_DOCUMENTS = 16

        /** Set while the "allow permissions" dialog of the picker is up. */
        @JvmField
        var isPicPermissionDialogShowing = false

        /** The listener of the picking being started; the activity takes it over in onCreate. */
        @JvmStatic
        internal var resultListener: OnResultCallbackListener<LocalMedia>? = null
    }
}
