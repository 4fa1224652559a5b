/*
 * Binds the views of the search screen layout once, in the constructor, and exposes them as final
 * fields. With no binding variables, setVariable and onFieldChange always return false, and
 * executeBindings only clears the dirty flag. invalidateAll sets that flag and hasPendingBindings
 * reports it, all under the binding's own lock.
 */
package com.obteria.tvfellow.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.platform.ComposeView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import com.obteria.tvfellow.R;

/** Hand-written binding for res/layout/search_fragment_compose.xml (what the data binding compiler would generate). No variables. */
public class SearchFragmentComposeBinding extends ViewDataBinding {
    @NonNull public final ComposeView composeView;
    @NonNull public final CoordinatorLayout coordinatorRootLayout;
    @NonNull public final EditText editTextSearch;
    @NonNull public final ImageButton searchClearButton;
    @NonNull public final ComposeView statusOverlay;
    @NonNull public final Toolbar toolbar;
    /**
     * Starts true, so a new binding reports pending bindings until executeBindings runs.
     */
    private boolean dirty = true;

    public SearchFragmentComposeBinding(@Nullable Object bindingComponent, @NonNull View root) {
        // The third argument 0 tells the base class there are no observable fields to track.
        super(bindingComponent, root, 0);
        this.composeView = root.findViewById(R.id.compose_view);
        this.coordinatorRootLayout = root.findViewById(R.id.coordinator_root_layout);
        this.editTextSearch = root.findViewById(R.id.edit_text_search);
        this.searchClearButton = root.findViewById(R.id.search_clear_button);
        this.statusOverlay = root.findViewById(R.id.status_overlay);
        this.toolbar = root.findViewById(R.id.toolbar);
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override protected void executeBindings() {
        synchronized (this) { dirty = false; }
    }

    /**
     * The flag is set before requestRebind, so hasPendingBindings is true until the scheduled
     * executeBindings clears it.
     */
    @Override public void invalidateAll() { synchronized (this) { dirty = true; } requestRebind(); }

    @Override public boolean hasPendingBindings() { synchronized (this) { return dirty; } }
}
