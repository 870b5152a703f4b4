/*
 * Defines the typed binding for the fragment_photo_library_list layout, exposing its RecyclerView
 * and a viewModel slot whose setter a subclass supplies. Every inflate and bind factory resolves
 * to that layout id and returns this type. The overloads without a component pass
 * DataBindingUtil's default component to the matching overload that takes one, so the two paths
 * differ only in that argument.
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
import jp.talnetix.mdp.photos.PhotoLibraryListViewModel;

/**
 * Typed binding for fragment_photo_library_list. It exposes the list and the viewModel variable.
 * The setter is abstract.
 */
public abstract class FragmentPhotoLibraryListBinding extends ViewDataBinding {
    /**
     * The RecyclerView with id list, handed in by the subclass constructor; being final, it stays
     * the same view for the whole life of the binding.
     */
    @NonNull
    public final RecyclerView list;
    /**
     * Written by the subclass's setViewModel and read back by getViewModel; null until a view
     * model has been set.
     */
    @Bindable
    protected PhotoLibraryListViewModel mViewModel;
    protected FragmentPhotoLibraryListBinding(Object _bindingComponent, View _root, int _localFieldCount,
        RecyclerView list) {
        super(_bindingComponent, _root, _localFieldCount);
        this.list = list;
    }
    public abstract void setViewModel(@Nullable PhotoLibraryListViewModel ViewModel);
    @Nullable
    public PhotoLibraryListViewModel getViewModel() {
        return mViewModel;
    }
    @NonNull
    public static FragmentPhotoLibraryListBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Same inflation as the four-argument overload, with the default component filled in.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentPhotoLibraryListBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return ViewDataBinding.<FragmentPhotoLibraryListBinding>inflateInternal(inflater, R.layout.fragment_photo_library_list, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentPhotoLibraryListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentPhotoLibraryListBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object bindingComponent) {
        // Inflates with no parent and attachToRoot false, so the returned root is detached and the
        // caller must add it to a container itself.
        return ViewDataBinding.<FragmentPhotoLibraryListBinding>inflateInternal(inflater, R.layout.fragment_photo_library_list, null, false, bindingComponent);
    }
    public static FragmentPhotoLibraryListBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentPhotoLibraryListBinding bind(@NonNull View view,
        @Nullable Object bindingComponent) {
        // The cast holds only if view was inflated from fragment_photo_library_list, because the
        // layout id is what selects this binding type.
        return (FragmentPhotoLibraryListBinding)bind(bindingComponent, view, R.layout.fragment_photo_library_list);
    }
}
