/*
 * Declares the typed view fields and the two view-model slots for the medical detail screen, while
 * a subclass supplies the setters and the actual binding work. Each static inflate and bind method
 * ends in ViewDataBinding.inflateInternal or ViewDataBinding.bind with the fragment_medical_detail
 * layout id. The object they return is whatever binding the data-binding library builds for that
 * layout, cast to this type. Overloads without a component argument pass
 * DataBindingUtil.getDefaultComponent() to the deprecated component-taking forms, which do the
 * work for each pair.
 */
package jp.talnetix.mdp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import jp.talnetix.mdp.R;
import jp.talnetix.mdp.medicalbook.viewmodel.MedicalDetailOtcViewModel;
import jp.talnetix.mdp.medicalbook.viewmodel.MedicalDetailPrescriptionViewModel;

/**
 * Typed binding for fragment_medical_detail. It exposes the header, comment and list views and the
 * viewModelOtc and viewModelPrescription variables. The setters are abstract.
 */
public abstract class FragmentMedicalDetailBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout commentArea;
    @NonNull
    public final View commentLineBottom;
    @NonNull
    public final View commentLineTop;
    @NonNull
    public final ImageView headerBadge;
    @NonNull
    public final TextView headerDate;
    @NonNull
    public final LinearLayout hospitalArea;
    @NonNull
    public final TextView hospitalName;
    @NonNull
    public final RecyclerView listOtc;
    @NonNull
    public final RecyclerView listPrescription;
    @NonNull
    public final TextView pharmacyName;
    @Bindable
    protected MedicalDetailOtcViewModel mViewModelOtc;
    @Bindable
    protected MedicalDetailPrescriptionViewModel mViewModelPrescription;
    /**
     * _localFieldCount tells the base class how many observable fields the subclass tracks. The
     * view arguments arrive already resolved from the mapped layout and are stored unchanged in
     * the final fields.
     */
    protected FragmentMedicalDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
        LinearLayout commentArea, View commentLineBottom, View commentLineTop, ImageView headerBadge,
        TextView headerDate, LinearLayout hospitalArea, TextView hospitalName, RecyclerView listOtc,
        RecyclerView listPrescription, TextView pharmacyName) {
        super(_bindingComponent, _root, _localFieldCount);
        this.commentArea = commentArea;
        this.commentLineBottom = commentLineBottom;
        this.commentLineTop = commentLineTop;
        this.headerBadge = headerBadge;
        this.headerDate = headerDate;
        this.hospitalArea = hospitalArea;
        this.hospitalName = hospitalName;
        this.listOtc = listOtc;
        this.listPrescription = listPrescription;
        this.pharmacyName = pharmacyName;
    }
    /**
     * The setter is abstract, so the concrete binding decides what setting the model does. The
     * getter below only returns what that setter stored, and returns null before the first set.
     */
    public abstract void setViewModelOtc(@Nullable MedicalDetailOtcViewModel ViewModelOtc);
    @Nullable
    public MedicalDetailOtcViewModel getViewModelOtc() {
        return mViewModelOtc;
    }
    public abstract void setViewModelPrescription(
        @Nullable MedicalDetailPrescriptionViewModel ViewModelPrescription);
    @Nullable
    public MedicalDetailPrescriptionViewModel getViewModelPrescription() {
        return mViewModelPrescription;
    }
    @NonNull
    public static FragmentMedicalDetailBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Forwards to the four-argument form with the default component. root and attachToRoot are
        // passed on unchanged.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentMedicalDetailBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The layout id selects what gets inflated and which binding the library builds; the type
        // argument only fixes the declared return type.
        return ViewDataBinding.<FragmentMedicalDetailBinding>inflateInternal(inflater, R.layout.fragment_medical_detail, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentMedicalDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static FragmentMedicalDetailBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object bindingComponent) {
        // Behaves like the four-argument form with no parent and no attachment, so the caller must
        // add the returned root to a hierarchy itself.
        return ViewDataBinding.<FragmentMedicalDetailBinding>inflateInternal(inflater, R.layout.fragment_medical_detail, null, false, bindingComponent);
    }
    public static FragmentMedicalDetailBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentMedicalDetailBinding bind(@NonNull View view,
        @Nullable Object bindingComponent) {
        // ViewDataBinding.bind is typed to return the base binding, hence the cast. The layout id
        // tells the library which binding to build for the view.
        return (FragmentMedicalDetailBinding)bind(bindingComponent, view, R.layout.fragment_medical_detail);
    }
}
