/*
 * Declares the typed RecyclerView grid and the view-model slot for the photo library grid screen;
 * a subclass implements setViewModel and the binding work. Every static factory ends in
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with the fragment_photo_library_grid
 * layout id. The overloads without a component pass DataBindingUtil.getDefaultComponent() to the
 * deprecated ones. getViewModel returns what the subclass's setter last stored, and null before
 * any set.
 */
package jp.talnetix.mdp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import jp.talnetix.mdp.R;
import jp.talnetix.mdp.photos.PhotoLibraryGridViewModel;

/**
 * Typed binding for fragment_photo_library_grid. It exposes the grid and the viewModel variable.
 * The setter is abstract.
 */
public abstract class FragmentPhotoLibraryGridBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView grid;
    @Bindable
    protected PhotoLibraryGridViewModel mViewModel;
    /**
     * grid arrives already resolved from the mapped tree. _localFieldCount is handed to the base
     * class unchanged.
     */
    protected FragmentPhotoLibraryGridBinding(Object _bindingComponent, View _root, int _localFieldCount,
        RecyclerView grid) {
        super(_bindingComponent, _root, _localFieldCount);
        this.grid = grid;
    }
    public abstract void setViewModel(@Nullable PhotoLibraryGridViewModel ViewModel);
    @Nullable
    public PhotoLibraryGridViewModel getViewModel() {
        return mViewModel;
    }
    @NonNull
    public static FragmentPhotoLibraryGridBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Forwards to the deprecated four-argument form with the default component, leaving root
        // and attachToRoot unchanged.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentPhotoLibraryGridBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The layout id decides what is inflated and which binding the library builds; the type
        // argument only fixes the declared return type.
        return ViewDataBinding.<FragmentPhotoLibraryGridBinding>inflateInternal(inflater, R.layout.fragment_photo_library_grid, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentPhotoLibraryGridBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentPhotoLibraryGridBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object bindingComponent) {
        // Inflates with no parent and no attachment, so the caller must place the returned root in
        // a hierarchy.
        return ViewDataBinding.<FragmentPhotoLibraryGridBinding>inflateInternal(inflater, R.layout.fragment_photo_library_grid, null, false, bindingComponent);
    }
    public static FragmentPhotoLibraryGridBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentPhotoLibraryGridBinding bind(@NonNull View view,
        @Nullable Object bindingComponent) {
        // The base bind is typed to return ViewDataBinding, so the result is cast to this type.
        return (FragmentPhotoLibraryGridBinding)bind(bindingComponent, view, R.layout.fragment_photo_library_grid);
    }
}
