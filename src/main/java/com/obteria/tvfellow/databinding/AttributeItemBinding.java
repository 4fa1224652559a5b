/*
 * A ViewDataBinding for the attribute_item layout. It looks up the root layout and three text
 * views by id and exposes them as fields. It has no variables, so setVariable takes none and
 * executeBindings only clears the dirty flag. Every read and write of that flag synchronizes on
 * the binding.
 */
package com.obteria.tvfellow.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import com.obteria.tvfellow.R;

/** Hand-written binding for res/layout/attribute_item.xml (what the data binding compiler would generate). No variables. */
public class AttributeItemBinding extends ViewDataBinding {
    @NonNull public final LinearLayout attributeItemRootLayout;
    @NonNull public final TextView copyright;
    @NonNull public final TextView licence;
    @NonNull public final TextView name;
    private boolean dirty = true;

    public AttributeItemBinding(@Nullable Object bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        this.attributeItemRootLayout = root.findViewById(R.id.attribute_item_root_layout);
        this.copyright = root.findViewById(R.id.copyright);
        this.licence = root.findViewById(R.id.licence);
        this.name = root.findViewById(R.id.name);
        // The root's tag is cleared, and then setRootTag stores this binding on the root view, so
        // the binding can be found again from that view.
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override public boolean setVariable(int variableId, @Nullable Object variable) {
        // False tells the caller that no variable with that id exists in this binding.
        return false;
    }

    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override protected void executeBindings() {
        // Nothing is bound, so a pass only records that no work is pending.
        synchronized (this) { dirty = false; }
    }

    @Override public void invalidateAll() { synchronized (this) { dirty = true; } requestRebind(); }

    /**
     * True from construction until the first pass runs, because the constructor ends with
     * invalidateAll.
     */
    @Override public boolean hasPendingBindings() { synchronized (this) { return dirty; } }
}
