/*
 * Represents one program guide entry, with its channel, as a swipeable, filterable and sectioned
 * row for a FlexibleAdapter list. The item holds the entry, channel, header and three display
 * flags, and bindViewHolder passes them to ViewHolder.bindData. bindData fills the data-binding
 * fields, dims programs that ended before the timeshift window when the channel logo is hidden,
 * and loads a background image with fallbacks. The fallback order is program image, then channel
 * logo, then a bundled placeholder. View holders must come from createViewHolder, because only
 * that path sets the binding that bindData reads.
 */
package com.obteria.tvfellow.programoverview

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.content.res.ColorStateList
import android.view.TouchDelegate
import android.view.View

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.obteria.com.vanek_core.model.channel.ChannelData
import com.obteria.com.vanek_core.model.program.ProgramEntry
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.utils.Util
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.R
import com.obteria.tvfellow.adapter.HeaderItem
import com.obteria.tvfellow.databinding.ProgramEntryViewConstraintBinding
import com.obteria.tvfellow.utils.GlideApp

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem
import eu.davidea.flexibleadapter.items.IFilterable
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.flexibleadapter.items.ISectionable
import eu.davidea.viewholders.FlexibleViewHolder

import java.util.Calendar

class ProgramEntryView(_entry: ProgramEntry?, var channel: ChannelData?, private var header: HeaderItem?) :
    AbstractFlexibleItem<ProgramEntryView.ViewHolder>(), IFilterable<String>, ISectionable<ProgramEntryView.ViewHolder, HeaderItem> {
    private val TAG: String
    var entry: ProgramEntry?
    private var showChannelLogo: Boolean = true
    private var showContextButton: Boolean = true
    private var showDate: Boolean = false

    /**
     * Runs the primary constructor and its init block first, then overrides the flag defaults
     * (logo shown, context button shown, date hidden).
     */
    constructor(_entry: ProgramEntry?, channel: ChannelData?, header: HeaderItem?, showChannelLogo: Boolean, showContextButton: Boolean, showDate: Boolean = false) : this(_entry, channel, header) {
        this.showChannelLogo = showChannelLogo
        this.showContextButton = showContextButton
        this.showDate = showDate
    }

    /**
     * Two items match only when channel ids and program names are equal and this item's start date
     * is non-null and equals the other's. When this item has no start date, the result is false.
     */
    override fun equals(other: Any?): Boolean {
        if (other is ProgramEntryView) {
            if (this.channel?.id != other.channel?.id)
                return false

            if (this.entry?.epg?.name != other.entry?.epg?.name)
                return false

            if (this.entry?.epg?.startDate != null) {
                if (this.entry?.epg?.startDate != other.entry?.epg?.startDate)
                    return false
                return true
            }
        }
        return false
    }

    /**
     * Combines hashes with xor; Kotlin's hashCode on a null value gives 0, so a missing systemName
     * or start date adds nothing. An entry whose epg is null hashes to 0 in both entry branches.
     */
    override fun hashCode(): Int {
        if ((channel != null) && (entry != null)) {
            val epg = entry?.epg ?: return 0
            return (epg.id.hashCode() xor channel?.systemName.hashCode() xor epg.startDate.hashCode())
        } else if (channel != null) {
            return (channel?.systemName.hashCode())
        } else if (entry != null) {
            val epg = entry?.epg ?: return 0
            return (epg.id.hashCode() xor epg.startDate.hashCode())
        } else {
            return 0
        }
    }

    /**
     * Case-insensitive substring match against the channel display name; for example "news"
     * matches "World News 24". A null or empty constraint, or a missing display name, returns
     * false.
     */
    override fun filter(constraint: String?): Boolean {
        if (constraint != null && constraint.isNotEmpty() && channel?.getDisplayName() != null && !channel?.getDisplayName().isNullOrEmpty()) {
            return (channel?.getDisplayName()!!.contains(constraint, ignoreCase = true))
        }
        return false
    }

    override fun getLayoutRes(): Int {
        return R.layout.program_entry_view_constraint
    }

    override fun isSwipeable(): Boolean {
        return true
    }

    /**
     * Both arguments are forced non-null, and the three-argument ViewHolder constructor is used so
     * that itemBinding is initialised before any bind.
     */
    override fun createViewHolder(view: View?, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?): ViewHolder {
        val binding = DataBindingUtil.bind<ProgramEntryViewConstraintBinding>(view!!)
        return ViewHolder(binding!!, view, adapter!!)
    }

    /**
     * Position and payloads are ignored; every bind redraws the whole row from the epg part of the
     * entry.
     */
    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?, holder: ViewHolder?, position: Int, payloads: MutableList<Any>?) {
        holder?.bindData(entry?.epg, channel, showChannelLogo, showContextButton, showDate)
    }

    class ViewHolder(view: View, adapter: FlexibleAdapter<*>) :
        FlexibleViewHolder(view, adapter) {
        /**
         * Set only by the secondary constructor. A holder built with the two-argument constructor
         * alone would throw on the first bindData.
         */
        private lateinit var itemBinding: ProgramEntryViewConstraintBinding
        fun bindData(programEntry: ProgramEntry.Epg?, channel: ChannelData?, showChannelLogo: Boolean, showContextButton: Boolean, showDate: Boolean) {
            val context: Context = itemBinding.root.context
            // The cutoff is now minus the channel's timeshift seconds; for example, with 3600 s at
            // 20:00, a program ending at 18:30 is drawn at half opacity. The channel must be
            // non-null here, or the forced unwrap throws.
            if (!showChannelLogo) {
                val calendar = Calendar.getInstance()
                calendar.add(Calendar.SECOND, - (channel?.getTimeshiftDurationIncludingFallback()!!))
                itemBinding.root.alpha = if (programEntry?.endDate != null && programEntry.endDate!!.before(calendar.time)) 0.5f else 1.0f
            }
            itemBinding.imageLoadingProgressbar.indeterminateDrawable.setColorFilter(ColorManager.accent(), PorterDuff.Mode.SRC_IN)
            itemBinding.programOverviewContextButton.visibility = if (showContextButton) View.VISIBLE else View.GONE
            itemBinding.programEntry = programEntry
            itemBinding.channel = channel
            itemBinding.isChannelLogoVisible = showChannelLogo
            itemBinding.timeWithDate = showDate
            itemBinding.cardview.setCardBackgroundColor(ColorManager.pvrColor())
            itemBinding.pvrIndicatorTextView.setTextColor(ColorManager.pvrColorText())
            // Only RecordingType.Single gets the recording label; any other value, including a
            // null entry, gets the series label.
            itemBinding.pvrIndicatorTextView.text = if (programEntry?.recordingType == ProgramEntry.Epg.RecordingType.Single) {context.getLabel(Label.txt_pvr_label_recording)} else {context.getLabel(Label.txt_pvr_label_series_recording)}
            itemBinding.programOverviewTextName.text = programEntry?.name ?: context.getLabel(Label.txt_program_no_data)
            // The spinner stays visible until the listener's onResourceReady hides it.
            itemBinding.imageLoadingProgressbar.visibility = View.VISIBLE
            // An empty string means there is no program image and selects the logo or placeholder
            // branch below.
            var epgImageUrlPart: String = ""
            // The URL is built only when the image path is non-empty.
            if (programEntry != null && programEntry.image != null && programEntry.image?.length!! > 0) {
                epgImageUrlPart = PrefManager.getInstance(context).getEpgImageUrl() + programEntry.image
            }

            // Logo base URL plus logo path plus a width query; it is empty when the channel or its
            // logo is missing.
            val logoImageUrl = channel?.getChannelLogo(true)?.let { PrefManager.getInstance(itemView.context).getLogoImageUrl() + it + "?width=" + Util.getLogoWidth() } ?: ""
            itemBinding.channelTextOrLogo.logosrc = logoImageUrl
            itemBinding.channelTextOrLogo.programOverviewTextChannel.setTextColor(Color.WHITE)
            itemBinding.channelTextOrLogo.programOverviewTextChannel.setMaxLines(2)
            // Applies the bound values at once, before the image requests below start.
            itemBinding.executePendingBindings()

            // Both callbacks return false so Glide still sets the image or moves on to the error
            // request. The same listener is attached to the fallback requests, so the spinner is
            // hidden by whichever request finally succeeds.
            val listener: RequestListener<Drawable> = object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                    return false
                }
                override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    itemBinding.imageLoadingProgressbar.visibility = View.GONE
                    itemBinding.programOverviewImageBackground.visibility = View.VISIBLE
                    return false
                }
            }

            val errorDrawable = context.resources.getDrawable(R.drawable.noimage)
            if (epgImageUrlPart.length > 0) {
                var urlParam = ""
                // The width query is added only when the view is at least 2 px wide; before the
                // first layout the width is 0 and the image is requested without it.
                if ((itemBinding.programOverviewImageBackground.width / 2) > 0) {
                    urlParam = "?width="+Util.getEpgImageWidth()
                }
                // Clears any logo padding a recycled holder kept from the logo-only branch.
                itemBinding.programOverviewImageBackground.setPadding(0,0,0,0)
                // The program image is cropped to fill; if it fails, the channel logo is fitted
                // inside; if that also fails, the placeholder is shown.
                GlideApp.with(context)
                    .load(epgImageUrlPart + urlParam)
                    .error(GlideApp.with(context)
                        .load(logoImageUrl)
                        .error(GlideApp.with(context)
                            .load(errorDrawable)
                            .fitCenter()
                            .listener(listener))
                        .centerInside()
                    )
                    .centerCrop()
                    .listener(listener)
                    .into(itemBinding.programOverviewImageBackground)
            } else {
                if (logoImageUrl.length > 0) {
                    // A 1080 px screen gives 216 px side padding and 72 px top and bottom padding,
                    // so the logo sits small in the middle. When the width is null the padding is
                    // left unchanged.
                    val screenWidth = Util.getScreenWidth(context)
                    if (screenWidth != null) {
                        val woffset = (screenWidth/5)
                        val hoffset = woffset / 3
                        itemBinding.programOverviewImageBackground.setPadding(woffset,hoffset,woffset,hoffset)
                    }
                    GlideApp.with(context)
                        .load(logoImageUrl)
                        .error(GlideApp.with(context)
                            .load(errorDrawable)
                            .fitCenter()
                            .listener(listener))
                        .centerInside()
                        .listener(listener)
                        .into(itemBinding.programOverviewImageBackground)
                } else {
                    // Clears padding left by an earlier logo bind before showing the placeholder.
                    itemBinding.programOverviewImageBackground.setPadding(0,0,0,0)
                    GlideApp.with(context)
                        .load(errorDrawable)
                        .fitCenter()
                        .listener(listener)
                        .into(itemBinding.programOverviewImageBackground)
                }
            }
        }

        val adapter: FlexibleAdapter<*>

        init {
            // Stores the constructor parameter in the public property.
            this.adapter = adapter
        }
        /**
         * Runs once per holder. It keeps the binding and applies colours, gradients and touch
         * handling that do not depend on the bound entry.
         */
        constructor(binding: ProgramEntryViewConstraintBinding, view: View, adapter: FlexibleAdapter<*>) : this(view, adapter) {
            this.itemBinding = binding

            itemBinding.cellbackground.setCardBackgroundColor(ColorManager.cellBackground())
            // enlarge context buttons clickable area
            (itemBinding.programOverviewContextButton.parent as View).post(Runnable {
                // Posted so the hit rect is read after layout, when the button has real bounds.
                // The rect is grown by 10 px on every side and handed to the parent as a touch
                // delegate.
                val rect = Rect()
                itemBinding.programOverviewContextButton.getHitRect(rect)
                rect.top -= 10
                rect.bottom += 10
                rect.left -= 10
                rect.right += 10
                (itemBinding.programOverviewContextButton.parent as View).setTouchDelegate(TouchDelegate(rect, itemBinding.programOverviewContextButton))
            })

            // The holder handles the tap itself, so a context-button tap goes through
            // FlexibleViewHolder's click handling like a row tap.
            itemBinding.programOverviewContextButton.setOnClickListener(this)

            itemBinding.progressDuration.progressTintMode = PorterDuff.Mode.SRC_IN
            itemBinding.progressDuration.setProgressTintList(ColorStateList.valueOf(ColorManager.accent()));

            // Black shading from alpha 220 at the bottom through 90 to transparent at the top, so
            // the white name, time and duration text stays readable over bright images.
            val shape = GradientDrawable()
            shape.orientation = GradientDrawable.Orientation.BOTTOM_TOP
            shape.colors = intArrayOf(
                Color.argb(220, Color.red(Color.BLACK), Color.green(Color.BLACK), Color.blue(Color.BLACK)),
                Color.argb(90, Color.red(Color.BLACK), Color.green(Color.BLACK), Color.blue(Color.BLACK)),
                Color.argb(0, Color.red(Color.BLACK), Color.green(Color.BLACK), Color.blue(Color.BLACK))
            )
            itemBinding.gradientConstraintLayout.background = shape
            itemBinding.programOverviewImageBackground.background = ColorDrawable(ColorManager.cellBackground())
            itemBinding.programOverviewTextName.setTextColor(Color.WHITE)
            itemBinding.time.setTextColor(Color.WHITE)
            itemBinding.duration.setTextColor(Color.WHITE)

            // A diagonal dark-to-clear shading from the top-left behind the channel text or logo.
            val logoShape = GradientDrawable()

            logoShape.orientation = GradientDrawable.Orientation.TL_BR
            logoShape.colors = intArrayOf(
                Color.argb(220, Color.red(Color.BLACK), Color.green(Color.BLACK), Color.blue(Color.BLACK)),
                Color.argb(0, Color.red(Color.BLACK), Color.green(Color.BLACK), Color.blue(Color.BLACK))
            )
            itemBinding.channelTextOrLogo?.programOverviewLogoLayout?.background = logoShape
        }
    }

    /**
     * Used by the sectioned adapter to group this row under its header.
     */
    override fun getHeader(): HeaderItem? {
        return (this.header)
    }

    override fun setHeader(header: HeaderItem?) {
        this.header = header
    }


    /**
     * Runs before the secondary constructor's body, so flags passed there still override the
     * defaults. The item is marked swipeable here as well as in isSwipeable.
     */
    init {
        this.isSwipeable = true
        this.TAG = javaClass.name
        this.entry = _entry
    }
}
