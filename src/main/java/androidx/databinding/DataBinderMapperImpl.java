/*
 * Maps the five layouts of this app to their binding classes, both by layout id and by the root
 * view's tag, and maps data binding ids back to their property names. getLayoutId turns a tag into
 * the id that getDataBinder then matches. An unknown tag gives 0, which matches no layout, so
 * getDataBinder returns null for it. The variant taking several root views returns null for every
 * layout, so none of these layouts binds that way.
 */
package androidx.databinding;

import android.view.View;
import com.obteria.tvfellow.R;
import com.obteria.tvfellow.databinding.AttributeItemBinding;
import com.obteria.tvfellow.databinding.AttributePresenterBinding;
import com.obteria.tvfellow.databinding.ChannelTextOrLogoBinding;
import com.obteria.tvfellow.databinding.ProgramEntryViewConstraintBinding;
import com.obteria.tvfellow.databinding.SearchFragmentComposeBinding;

/**
 * Hand-written replacement for the mapper the data binding compiler generates (DataBindingUtil loads this class).
 * DataBindingUtil.bind(view) finds the layout through the root view's tag ("layout/<name>_0", set in the layout
 * files); DataBindingUtil.inflate passes the layout id directly.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Compares layoutId with each R id in turn, and the first match builds that binding over the
     * view. An id from any other layout falls through to null.
     */
    @Override public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.attribute_item) return new AttributeItemBinding(component, view);
        if (layoutId == R.layout.attribute_presenter) return new AttributePresenterBinding(component, view);
        if (layoutId == R.layout.search_fragment_compose) return new SearchFragmentComposeBinding(component, view);
        if (layoutId == R.layout.program_entry_view_constraint) return new ProgramEntryViewConstraintBinding(component, view);
        if (layoutId == R.layout.channel_text_or_logo) return new ChannelTextOrLogoBinding(component, view);
        return null;
    }

    /**
     * Returns null whatever the layout id.
     */
    @Override public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override public int getLayoutId(String tag) {
        // Without this check a view with no tag would make the string switch throw a
        // NullPointerException; it gets 0 instead.
        if (tag == null) return 0;
        switch (tag) {
            case "layout/attribute_item_0": return R.layout.attribute_item;
            case "layout/attribute_presenter_0": return R.layout.attribute_presenter;
            case "layout/search_fragment_compose_0": return R.layout.search_fragment_compose;
            case "layout/program_entry_view_constraint_0": return R.layout.program_entry_view_constraint;
            case "layout/channel_text_or_logo_0": return R.layout.channel_text_or_logo;
            default: return 0;
        }
    }

    /**
     * The numbers match the BR constants, from 0 for _all to 7 for timeWithDate. An id outside 0
     * to 7 gives null.
     */
    @Override public String convertBrIdToString(int id) {
        switch (id) {
            case 0: return "_all";
            case 1: return "channel";
            case 2: return "isChannelLogoVisible";
            case 3: return "logosrc";
            case 4: return "programEntry";
            case 5: return "status";
            case 6: return "throwable";
            case 7: return "timeWithDate";
            default: return null;
        }
    }
}
