/*
 * Declares the typed RecyclerView field and the view-model slot for the medical list screen; a
 * subclass supplies setViewModel and the binding work. Every static factory ends in
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with the fragment_medical_list layout
 * id. The forms without a component add DataBindingUtil.getDefaultComponent(). getViewModel
 * returns whatever the subclass's setter last stored, and null until then.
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
import jp.talnetix.mdp.medicalbook.viewmodel.MedicalListViewModel;

/**
 * Typed binding for fragment_medical_list. It exposes the list and the viewModel variable. The
 * setter is abstract.
 */
public abstract class FragmentMedicalListBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView list;
    @Bindable
    protected MedicalListViewModel mViewModel;
    /**
     * list arrives already resolved from the inflated tree. _localFieldCount is passed through for
     * the base class's observer bookkeeping.
     */
    protected FragmentMedicalListBinding(Object _bindingComponent, View _root, int _localFieldCount,
        RecyclerView list) {
        super(_bindingComponent, _root, _localFieldCount);
        this.list = list;
    }
    public abstract void setViewModel(@Nullable MedicalListViewModel ViewModel);
    @Nullable
    public MedicalListViewModel getViewModel() {
        return mViewModel;
    }
    @NonNull
    public static FragmentMedicalListBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Forwards to the deprecated four-argument form with the default component. root and
        // attachToRoot are passed on unchanged.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentMedicalListBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The layout id selects both the layout to inflate and the binding the library returns;
        // the type argument only fixes the return type.
        return ViewDataBinding.<FragmentMedicalListBinding>inflateInternal(inflater, R.layout.fragment_medical_list, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentMedicalListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentMedicalListBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object bindingComponent) {
        // No parent and no attachment, so the caller must add the returned root to a hierarchy.
        return ViewDataBinding.<FragmentMedicalListBinding>inflateInternal(inflater, R.layout.fragment_medical_list, null, false, bindingComponent);
    }
    public static FragmentMedicalListBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentMedicalListBinding bind(@NonNull View view,
        @Nullable Object bindingComponent) {
        // The base bind is typed to return ViewDataBinding, hence the cast to this type.
        return (FragmentMedicalListBinding)bind(bindingComponent, view, R.layout.fragment_medical_list);
    }
}
