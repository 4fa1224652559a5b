/*
 * A ViewDataBinding for the attribute_presenter layout. It finds the root frame, the headline, the
 * list and the visible container by id, and it binds no data. The constructor ends with
 * invalidateAll, which schedules a first pass. executeBindings only resets the dirty flag, so
 * hasPendingBindings reports true until that pass has run.
 */
package com.obteria.tvfellow.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.obteria.tvfellow.R;

/** Hand-written binding for res/layout/attribute_presenter.xml (what the data binding compiler would generate). No variables. */
public class AttributePresenterBinding extends ViewDataBinding {
    @NonNull public final FrameLayout attributePresenterRootLayout;
    @NonNull public final TextView headline;
    @NonNull public final RecyclerView list;
    @NonNull public final LinearLayout visibleContainer;
    private boolean dirty = true;

    public AttributePresenterBinding(@Nullable Object bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.attributePresenterRootLayout = root.findViewById(R.id.attribute_presenter_root_layout);
        this.headline = root.findViewById(R.id.headline);
        // This binding sets no adapter or items on the RecyclerView.
        this.list = root.findViewById(R.id.list);
        this.visibleContainer = root.findViewById(R.id.visible_container);
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so a change to one never marks this binding dirty.
        return false;
    }

    @Override protected void executeBindings() {
        synchronized (this) { dirty = false; }
    }

    /**
     * Marks the binding dirty under the lock and then asks for a rebind, which will clear the flag
     * again.
     */
    @Override public void invalidateAll() { synchronized (this) { dirty = true; } requestRebind(); }

    @Override public boolean hasPendingBindings() { synchronized (this) { return dirty; } }
}
