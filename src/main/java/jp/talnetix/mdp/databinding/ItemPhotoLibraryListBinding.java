/*
 * Declares the photo library list row binding for item_photo_library_list: the count, thumbnail
 * and title views, the url, item and view model variables, and static factories that inflate or
 * bind that layout. Setters are abstract and left to a subclass; getters return the stored fields,
 * so they show the last value set even before a rebind.
 */
package jp.talnetix.mdp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.talnetix.mdp.R;
import jp.talnetix.mdp.photos.PhotoLibraryListItem;
import jp.talnetix.mdp.photos.PhotoLibraryListViewModel;

public abstract class ItemPhotoLibraryListBinding extends ViewDataBinding {
    @NonNull
    public final TextView count;
    @NonNull
    public final ImageView thumbnail;
    @NonNull
    public final TextView title;
    @Bindable
    protected String mUrl;
    @Bindable
    protected PhotoLibraryListItem mItem;
    @Bindable
    protected PhotoLibraryListViewModel mViewModel;
    /**
     * The views arrive already resolved, in count, thumbnail, title order; _localFieldCount is
     * passed straight on to ViewDataBinding.
     */
    protected ItemPhotoLibraryListBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextView count, ImageView thumbnail, TextView title) {
        super(_bindingComponent, _root, _localFieldCount);
        this.count = count;
        this.thumbnail = thumbnail;
        this.title = title;
    }
    public abstract void setUrl(@Nullable String Url);
    @Nullable
    public String getUrl() {
        return mUrl;
    }
    public abstract void setItem(@Nullable PhotoLibraryListItem Item);
    @Nullable
    public PhotoLibraryListItem getItem() {
        return mItem;
    }
    public abstract void setViewModel(@Nullable PhotoLibraryListViewModel ViewModel);
    @Nullable
    public PhotoLibraryListViewModel getViewModel() {
        return mViewModel;
    }
    @NonNull
    public static ItemPhotoLibraryListBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Default-component overload; with attachToRoot false the root only supplies layout params
        // and the caller must add the view.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ItemPhotoLibraryListBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // inflateInternal inflates item_photo_library_list and returns its binding, using the
        // given component.
        return ViewDataBinding.<ItemPhotoLibraryListBinding>inflateInternal(inflater, R.layout.item_photo_library_list, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ItemPhotoLibraryListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ItemPhotoLibraryListBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object bindingComponent) {
        // Null root and false mean the view is not attached and gets no layout params from a
        // parent.
        return ViewDataBinding.<ItemPhotoLibraryListBinding>inflateInternal(inflater, R.layout.item_photo_library_list, null, false, bindingComponent);
    }
    public static ItemPhotoLibraryListBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ItemPhotoLibraryListBinding bind(@NonNull View view,
        @Nullable Object bindingComponent) {
        // view must be the root of an inflated item_photo_library_list; the binding found for it
        // is cast to this type.
        return (ItemPhotoLibraryListBinding)bind(bindingComponent, view, R.layout.item_photo_library_list);
    }
}
