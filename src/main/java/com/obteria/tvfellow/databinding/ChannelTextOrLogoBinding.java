/*
 * Binds the channel-caption-or-logo part of a program cell: two views found by id, and one
 * variable holding the logo URL. setLogosrc stores the URL, marks the binding dirty and requests a
 * rebind. executeBindings then either loads the URL into the logo view with Glide or clears that
 * view. ProgramEntryViewConstraintBinding creates this binding on its included layout, sets both
 * views' visibility, and runs it through executeBindingsOn.
 */
package com.obteria.tvfellow.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import com.bumptech.glide.Glide;
import com.obteria.com.vanek_core.BR;
import com.obteria.tvfellow.R;

/**
 * Hand-written binding for res/layout/channel_text_or_logo.xml, the layout that program_entry_view_constraint
 * includes as channel_text_or_logo (what the data binding compiler would generate). Variable logosrc: the logo
 * URL, loaded into the logo view while that view is visible.
 */
public class ChannelTextOrLogoBinding extends ViewDataBinding {
    @NonNull public final ImageView programOverviewLogoLayout;
    @NonNull public final TextView programOverviewTextChannel;
    @Nullable private String mLogosrc;
    private boolean dirty = true;

    public ChannelTextOrLogoBinding(@Nullable Object bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.programOverviewLogoLayout = root.findViewById(R.id.program_overview_logo_layout);
        this.programOverviewTextChannel = root.findViewById(R.id.program_overview_text_channel);
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void setLogosrc(@Nullable String logosrc) {
        // The value is written outside the lock; executeBindings copies it under the lock together
        // with the dirty flag.
        mLogosrc = logosrc;
        synchronized (this) { dirty = true; }
        // Tells this binding's property-change listeners that logosrc changed.
        notifyPropertyChanged(BR.logosrc);
        requestRebind();
    }

    @Nullable public String getLogosrc() { return mLogosrc; }

    @Override public boolean setVariable(int variableId, @Nullable Object variable) {
        // The value must be a String or null.
        if (variableId == BR.logosrc) { setLogosrc((String) variable); return true; }
        return false;
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override protected void executeBindings() {
        String logosrc;
        // Checking and clearing the flag and copying the URL in one block means a pass with
        // nothing new returns early and starts no Glide request.
        synchronized (this) { if (!dirty) return; dirty = false; logosrc = mLogosrc; }
        // The containing binding sets the visibility of the logo view before this runs.
        if (logosrc == null || logosrc.isEmpty() || programOverviewLogoLayout.getVisibility() != View.VISIBLE) {
            // Clearing cancels any pending load and empties the view. A reused cell whose URL is
            // now missing, or whose logo view is hidden, therefore does not keep an earlier logo.
            Glide.with(programOverviewLogoLayout).clear(programOverviewLogoLayout);
        } else {
            // fitCenter scales the logo to fit inside the view without cropping it.
            Glide.with(programOverviewLogoLayout).load(logosrc).fitCenter().into(programOverviewLogoLayout);
        }
    }

    @Override public void invalidateAll() { synchronized (this) { dirty = true; } requestRebind(); }

    @Override public boolean hasPendingBindings() { synchronized (this) { return dirty; } }
}
