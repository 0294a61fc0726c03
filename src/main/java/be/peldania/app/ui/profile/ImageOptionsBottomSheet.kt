/*
 * Shows a bottom sheet listing the two image options, taking a picture or choosing one, and
 * reports the tapped option to an optional listener. The inner adapter builds one row per
 * ImageOptions constant, in declaration order, and loads each row's icon with Glide. Tapping a row
 * calls the adapter's callback, which forwards the option to the listener and closes the sheet.
 * The row's own click handler then calls dismiss on the sheet as well.
 */
package be.peldania.app.ui.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import be.peldania.app.R
import be.peldania.app.customviews.RoundedBottomSheetDialogFragment

import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.bottom_sheet_image_options.*
import kotlinx.android.synthetic.main.fragment_imageoptions_list_dialog_item.view.*

class ImageOptionsBottomSheet(private val listener: IImageOptionsListener? = null) : RoundedBottomSheetDialogFragment() {

    // The declaration order sets the row order: TAKE_PICTURE is position 0 and CHOOSE_PICTURE is
    // position 1.
    enum class ImageOptions(val stringRes: Int, val iconRes: Int) {
        TAKE_PICTURE(R.string.bottom_sheet_image_take_picture, R.drawable.ic_take_image),
        CHOOSE_PICTURE(R.string.bottom_sheet_image_choose_picture, R.drawable.ic_choose_image)
    }

    fun interface IImageOptionsListener {
        /**
         * The parameter is nullable, but the adapter in this sheet passes only a non-null
         * constant.
         */
        fun onImageOptionSelected(option: ImageOptions?)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.bottom_sheet_image_options, container, true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        list.layoutManager = LinearLayoutManager(context)
        // If no listener was given, the selection is dropped and the sheet just closes.
        list.adapter = ImageOptionsAdapter { selectedOption ->
            listener?.onImageOptionSelected(selectedOption)
            dismiss()
        }
    }

    private inner class ImageOptionsAdapter(private val listener: (item: ImageOptions) -> Unit) :
        RecyclerView.Adapter<ImageOptionsAdapter.OptionViewHolder>() {

        private inner class OptionViewHolder internal constructor(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            fun bind(option: ImageOptions) {
                // The drawable resource id from the enum is loaded by Glide into the row's image
                // view.
                Glide.with(itemView).load(option.iconRes).into(itemView.ivProfileImageOptions)
                itemView.tvProfileImageOptions.text = itemView.context.getString(option.stringRes)
                // The click handler is set again on every bind, so a recycled row always reports
                // the option it currently shows.
                itemView.setOnClickListener {
                    listener.invoke(option)
                    this@ImageOptionsBottomSheet.dismiss()
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_imageoptions_list_dialog_item, parent, false)
            return OptionViewHolder(view)
        }

        /**
         * The row count is the number of enum constants, so adding a constant adds a row without
         * any other change here.
         */
        override fun getItemCount(): Int = ImageOptions.values().size

        override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
            // The position indexes straight into values(); this matches only because getItemCount
            // uses the same array.
            holder.bind(ImageOptions.values()[position])
        }

    }

    companion object {
        /**
         * Builds the sheet exactly as the constructor does, with the same optional listener.
         */
        fun newInstance(listener: IImageOptionsListener? = null): ImageOptionsBottomSheet {
            return ImageOptionsBottomSheet(listener)
        }
    }
}
