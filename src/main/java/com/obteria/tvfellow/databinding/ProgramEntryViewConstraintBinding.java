/*
 * Binds one EPG program cell. The constructor finds the views, builds the nested
 * ChannelTextOrLogoBinding on the included layout, and schedules a first pass. The four setters
 * store the program entry, the channel and two flags, and all of them go through markDirty.
 * executeBindings copies those values under one lock and fills in the time, duration, progress,
 * recording badge, channel name and the two channel views' visibility. It then runs the nested
 * binding, which reads the logo view's visibility that was just set. timeText and elapsedPercent
 * hold the formatting and the progress arithmetic.
 */
package com.obteria.tvfellow.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import com.obteria.com.vanek_core.BR;
import com.obteria.com.vanek_core.model.channel.ChannelData;
import com.obteria.com.vanek_core.model.program.ProgramEntry;
import com.obteria.tvfellow.R;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Hand-written binding for res/layout/program_entry_view_constraint.xml (what the data binding compiler would
 * generate). Variables: programEntry, channel, isChannelLogoVisible, timeWithDate. executeBindings() does what the
 * layout expressions did: start-end time, duration in minutes, elapsed-time progress, PVR badge visibility, and
 * channel name or logo in the included channel_text_or_logo.
 */
public class ProgramEntryViewConstraintBinding extends ViewDataBinding {
    @NonNull public final CardView cardview;
    @NonNull public final CardView cellbackground;
    @NonNull public final ChannelTextOrLogoBinding channelTextOrLogo;
    @NonNull public final TextView duration;
    @NonNull public final ConstraintLayout gradientConstraintLayout;
    @NonNull public final ProgressBar imageLoadingProgressbar;
    @NonNull public final ImageButton programOverviewContextButton;
    @NonNull public final ImageView programOverviewImageBackground;
    @NonNull public final TextView programOverviewTextName;
    @NonNull public final ProgressBar progressDuration;
    @NonNull public final TextView pvrIndicatorTextView;
    @NonNull public final TextView time;

    @Nullable private ProgramEntry.Epg mProgramEntry;
    @Nullable private ChannelData mChannel;
    private boolean mIsChannelLogoVisible;
    private boolean mTimeWithDate;
    /**
     * One flag covers all four variables, so any setter causes a full pass over every view below.
     */
    private boolean dirty = true;

    public ProgramEntryViewConstraintBinding(@Nullable Object bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.cardview = root.findViewById(R.id.cardview);
        this.cellbackground = root.findViewById(R.id.cellbackground);
        // <include android:id="@+id/channel_text_or_logo"> puts that id on the included layout's root.
        this.channelTextOrLogo = new ChannelTextOrLogoBinding(bindingComponent, root.findViewById(R.id.channel_text_or_logo));
        // Makes this binding the nested one's container, so the nested binding's rebind requests
        // are handled through this binding.
        setContainedBinding(this.channelTextOrLogo);
        this.duration = root.findViewById(R.id.duration);
        this.gradientConstraintLayout = root.findViewById(R.id.gradient_constraint_layout);
        this.imageLoadingProgressbar = root.findViewById(R.id.image_loading_progressbar);
        this.programOverviewContextButton = root.findViewById(R.id.program_overview_context_button);
        this.programOverviewImageBackground = root.findViewById(R.id.program_overview_image_background);
        this.programOverviewTextName = root.findViewById(R.id.program_overview_text_name);
        this.progressDuration = root.findViewById(R.id.progress_duration);
        this.pvrIndicatorTextView = root.findViewById(R.id.pvr_indicator_text_view);
        this.time = root.findViewById(R.id.time);
        // The progress bar counts in percent, matching the 0 to 100 range of elapsedPercent.
        this.progressDuration.setMax(100);
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void setProgramEntry(@Nullable ProgramEntry.Epg programEntry) {
        mProgramEntry = programEntry;
        markDirty(BR.programEntry);
    }

    @Nullable public ProgramEntry.Epg getProgramEntry() { return mProgramEntry; }

    public void setChannel(@Nullable ChannelData channel) {
        mChannel = channel;
        markDirty(BR.channel);
    }

    @Nullable public ChannelData getChannel() { return mChannel; }

    public void setIsChannelLogoVisible(boolean isChannelLogoVisible) {
        mIsChannelLogoVisible = isChannelLogoVisible;
        markDirty(BR.isChannelLogoVisible);
    }

    public boolean getIsChannelLogoVisible() { return mIsChannelLogoVisible; }

    public void setTimeWithDate(boolean timeWithDate) {
        mTimeWithDate = timeWithDate;
        markDirty(BR.timeWithDate);
    }

    public boolean getTimeWithDate() { return mTimeWithDate; }

    /**
     * Shared by the four setters: it sets the flag under the lock, notifies listeners for that
     * variable, and then schedules a rebind.
     */
    private void markDirty(int fieldId) {
        synchronized (this) { dirty = true; }
        notifyPropertyChanged(fieldId);
        requestRebind();
    }

    @Override public boolean setVariable(int variableId, @Nullable Object variable) {
        if (variableId == BR.programEntry) { setProgramEntry((ProgramEntry.Epg) variable); return true; }
        if (variableId == BR.channel) { setChannel((ChannelData) variable); return true; }
        // Both flags arrive boxed as Boolean and are unboxed for their setters.
        if (variableId == BR.isChannelLogoVisible) { setIsChannelLogoVisible((Boolean) variable); return true; }
        if (variableId == BR.timeWithDate) { setTimeWithDate((Boolean) variable); return true; }
        return false;
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override protected void executeBindings() {
        ProgramEntry.Epg programEntry;
        ChannelData channel;
        boolean isChannelLogoVisible;
        boolean timeWithDate;
        boolean run;
        synchronized (this) {
            // The values are copied and the flag cleared in one synchronized block. A setter that
            // runs while the views are being updated therefore marks the binding dirty again for
            // the next pass, instead of being lost.
            run = dirty;
            dirty = false;
            programEntry = mProgramEntry;
            channel = mChannel;
            isChannelLogoVisible = mIsChannelLogoVisible;
            timeWithDate = mTimeWithDate;
        }
        // Even when nothing here changed, the nested binding still runs below, because it may have
        // its own pending logo.
        if (run) {
            // A null entry gives empty time and duration, zero progress and a hidden badge.
            Date start = programEntry == null ? null : programEntry.getStartDate();
            Date end = programEntry == null ? null : programEntry.getEndDate();

            time.setText(timeText(start, end, timeWithDate));
            // Whole minutes, rounded down. For example, 20:15 to 21:47 is 5,520,000 ms, which
            // gives "92 min". A missing start or end leaves the field empty.
            duration.setText(start != null && end != null ? ((end.getTime() - start.getTime()) / 60000L) + " min" : null);
            // Progress uses the clock at bind time, so it only moves forward when the cell is
            // bound again.
            progressDuration.setProgress(elapsedPercent(start, end, System.currentTimeMillis()));

            ProgramEntry.Epg.RecordingType recordingType = programEntry == null ? null : programEntry.getRecordingType();
            // The badge card shows only for a recording type other than None; a null entry or a
            // null type hides it.
            cardview.setVisibility(recordingType != null && recordingType != ProgramEntry.Epg.RecordingType.None ? View.VISIBLE : View.GONE);

            channelTextOrLogo.programOverviewTextChannel.setText(channel == null ? null : channel.getDisplayName());
            // Exactly one of the name view and the logo view is visible, chosen by
            // isChannelLogoVisible.
            channelTextOrLogo.programOverviewTextChannel.setVisibility(isChannelLogoVisible ? View.GONE : View.VISIBLE);
            channelTextOrLogo.programOverviewLogoLayout.setVisibility(isChannelLogoVisible ? View.VISIBLE : View.GONE);
        }
        // This runs after the visibilities above are set, because the nested pass loads a logo
        // only into a visible view.
        executeBindingsOn(channelTextOrLogo);
    }

    /** "HH:mm - HH:mm", or "dd.MM. HH:mm - HH:mm" with the date of the start; empty without a start. */
    @NonNull static String timeText(@Nullable Date start, @Nullable Date end, boolean withDate) {
        // Without a start, the text is empty even when an end is known.
        if (start == null) return "";
        // For example, a start of 20:15 and an end of 21:47 give "20:15 - 21:47". With withDate,
        // the start's day and month come first.
        SimpleDateFormat startFormat = new SimpleDateFormat(withDate ? "dd.MM. HH:mm" : "HH:mm", Locale.getDefault());
        String text = startFormat.format(start);
        // Without an end, only the start is shown, with no dash.
        if (end != null) text += " - " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(end);
        return text;
    }

    /** Percent of the program's time that has passed at {@code now}: 0 before the start, 100 after the end. */
    static int elapsedPercent(@Nullable Date start, @Nullable Date end, long now) {
        // For a span of zero (start equal to end), any now after the start returns 100 on the next
        // line, so the division below never divides by zero.
        if (start == null || end == null || now <= start.getTime()) return 0;
        if (now >= end.getTime()) return 100;
        // Example: start 20:00, end 21:00 and now 20:45 give 2,700,000 × 100 / 3,600,000 = 75.
        // Integer division rounds down.
        return (int) ((now - start.getTime()) * 100L / (end.getTime() - start.getTime()));
    }

    /**
     * Also invalidates the nested binding, so both do a full pass at the next rebind.
     */
    @Override public void invalidateAll() {
        synchronized (this) { dirty = true; }
        channelTextOrLogo.invalidateAll();
        requestRebind();
    }

    @Override public boolean hasPendingBindings() {
        // Pending work in either this binding or the nested one counts as pending.
        synchronized (this) { if (dirty) return true; }
        return channelTextOrLogo.hasPendingBindings();
    }
}
