/*
 * Declares the grid cell binding for item_photo_library_grid: two view fields, the url, item and
 * view model variables, and static factories that inflate or bind that layout. The variable
 * setters are abstract and left to a subclass that stores the value and schedules a rebind. The
 * getters return the stored field, so they give the last value set even before the views are
 * updated.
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
import jp.talnetix.mdp.photos.PhotoLibraryGridItem;
import jp.talnetix.mdp.photos.PhotoLibraryGridViewModel;

public abstract class ItemPhotoLibraryGridBinding extends ViewDataBinding {
    @NonNull
    public final ImageView imageView;
    @NonNull
    public final TextView number;
    @Bindable
    protected String mUrl;
    @Bindable
    protected PhotoLibraryGridItem mItem;
    @Bindable
    protected PhotoLibraryGridViewModel mViewModel;
    /**
     * _localFieldCount is the number of observed field slots the subclass needs, passed straight
     * on to ViewDataBinding.
     */
    protected ItemPhotoLibraryGridBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ImageView imageView, TextView number) {
        super(_bindingComponent, _root, _localFieldCount);
        this.imageView = imageView;
        this.number = number;
    }
    public abstract void setUrl(@Nullable String Url);
    @Nullable
    public String getUrl() {
        return mUrl;
    }
    public abstract void setItem(@Nullable PhotoLibraryGridItem Item);
    @Nullable
    public PhotoLibraryGridItem getItem() {
        return mItem;
    }
    public abstract void setViewModel(@Nullable PhotoLibraryGridViewModel ViewModel);
    @Nullable
    public PhotoLibraryGridViewModel getViewModel() {
        return mViewModel;
    }
    @NonNull
    public static ItemPhotoLibraryGridBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default component; attachToRoot true adds the inflated view to root, while
        // false only uses root for layout params.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ItemPhotoLibraryGridBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return ViewDataBinding.<ItemPhotoLibraryGridBinding>inflateInternal(inflater, R.layout.item_photo_library_grid, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ItemPhotoLibraryGridBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root view gets no layout params from a container until it is
        // added.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static ItemPhotoLibraryGridBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object bindingComponent) {
        return ViewDataBinding.<ItemPhotoLibraryGridBinding>inflateInternal(inflater, R.layout.item_photo_library_grid, null, false, bindingComponent);
    }
    public static ItemPhotoLibraryGridBinding bind(@NonNull View view) {
        // view must be the root of an inflated item_photo_library_grid; the result is cast to this
        // type.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ItemPhotoLibraryGridBinding bind(@NonNull View view,
        @Nullable Object bindingComponent) {
        return (ItemPhotoLibraryGridBinding)bind(bindingComponent, view, R.layout.item_photo_library_grid);
    }
}
