/*
 * Maps the one data-binding layout to a binding object by reading the inflated root view's tag,
 * which names the resource folder the layout came from: default, land or sw600dp. getLayoutId and
 * getDataBinder work as a pair. Any tag ending in the layout's suffix yields its layout id, and
 * that id then routes to the binding class for that exact tag. convertBrIdToString turns BR ids
 * back into names through BR_NAMES.
 */
package androidx.databinding;

import android.view.View;

import com.velbevel.naturalplus.R;
import com.zenvizo.xtreamproiptv.binding.LoginBinding;
import com.zenvizo.xtreamproiptv.binding.LoginLinearBinding;
import com.zenvizo.xtreamproiptv.binding.LoginScrollBinding;

/**
 * The mapper that DataBindingUtil instantiates by this name, written by hand in place of the
 * data-binding compiler's output (the Maven build has no generator). The only data-binding layout
 * is fragment_nigol; its root view's tag names the variant, and each variant has its binding
 * class.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Index i holds the name of BR id i, so the order must match the BR constants; an id with no
     * entry here converts to null.
     */
    private static final String[] BR_NAMES = {"_all", "viewModel"};

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId != R.layout.fragment_nigol) {
            // Other layout ids are not data-binding layouts here, so the caller gets null rather
            // than an exception.
            return null;
        }
        Object tag = view.getTag();
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        switch (tag.toString()) {
            case "layout/fragment_nigol_0":
                return new LoginLinearBinding(component, view);
            case "layout-land/fragment_nigol_0":
                return new LoginScrollBinding(component, view);
            case "layout-sw600dp/fragment_nigol_0":
                return new LoginBinding(component, view);
            default:
                throw new IllegalArgumentException("The tag for fragment_nigol is invalid. Received: " + tag);
        }
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Layouts with several root views are not mapped, so this returns null for every id.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if (tag != null && tag.endsWith("/fragment_nigol_0")) {
            return R.layout.fragment_nigol;
        }
        // 0 means no layout matches the tag, for example a null tag or one with another suffix.
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        // Out-of-range ids such as -1 or 2 give null instead of throwing.
        return id >= 0 && id < BR_NAMES.length ? BR_NAMES[id] : null;
    }
}
