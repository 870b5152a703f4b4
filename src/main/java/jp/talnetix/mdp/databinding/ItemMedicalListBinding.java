/*
 * Declares the view fields and the inflate and bind entry points for the medical list item layout,
 * holding a PrescriptionDetailInfoRecord and a MedicalListViewModel as bindable state. A subclass
 * supplies the setters and the binding pass. The static methods inflate or bind
 * R.layout.item_medical_list and return the binding typed as this class.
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

import jp.talnetix.mdp.R;
import jp.talnetix.mdp.medicalbook.viewmodel.MedicalListViewModel;
import jp.talnetix.mdp.model.data.PrescriptionDetailInfoRecord;

/**
 * Abstract so that a layout-specific subclass provides setItem, setViewModel and the work of
 * pushing values into the views.
 */
public abstract class ItemMedicalListBinding extends ViewDataBinding {

    @NonNull
    public final ImageView badgeCompounding;

    @NonNull
    public final ImageView badgeOtc;

    @NonNull
    public final ImageView badgePrescription;

    @NonNull
    public final ImageView badgeQrcode;

    @NonNull
    public final ImageView commentIcon;

    @NonNull
    public final LinearLayout headerArea;

    @NonNull
    public final TextView headerDate;

    @NonNull
    public final LinearLayout hospitalArea;

    @NonNull
    public final ImageView hospitalIcon;

    @NonNull
    public final TextView hospitalName;

    @NonNull
    public final ImageView nextIcon;

    @NonNull
    public final LinearLayout pharmacyArea;

    @NonNull
    public final ImageView pharmacyIcon;

    @NonNull
    public final TextView pharmacyName;

    /**
     * Starts null and is returned as-is by getItem.
     */
    @Bindable
    protected PrescriptionDetailInfoRecord mItem;

    /**
     * Starts null and is returned as-is by getViewModel.
     */
    @Bindable
    protected MedicalListViewModel mViewModel;

    /**
     * The views arrive already located, so this only stores them; _localFieldCount tells the base
     * class how many observable fields to track.
     */
    protected ItemMedicalListBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ImageView badgeCompounding, ImageView badgeOtc, ImageView badgePrescription,
        ImageView badgeQrcode, ImageView commentIcon, LinearLayout headerArea, TextView headerDate,
        LinearLayout hospitalArea, ImageView hospitalIcon, TextView hospitalName,
        ImageView nextIcon, LinearLayout pharmacyArea, ImageView pharmacyIcon,
        TextView pharmacyName) {
        super(_bindingComponent, _root, _localFieldCount);
        this.badgeCompounding = badgeCompounding;
        this.badgeOtc = badgeOtc;
        this.badgePrescription = badgePrescription;
        this.badgeQrcode = badgeQrcode;
        this.commentIcon = commentIcon;
        this.headerArea = headerArea;
        this.headerDate = headerDate;
        this.hospitalArea = hospitalArea;
        this.hospitalIcon = hospitalIcon;
        this.hospitalName = hospitalName;
        this.nextIcon = nextIcon;
        this.pharmacyArea = pharmacyArea;
        this.pharmacyIcon = pharmacyIcon;
        this.pharmacyName = pharmacyName;
    }

    public abstract void setItem(@Nullable PrescriptionDetailInfoRecord item);

    @Nullable
    public PrescriptionDetailInfoRecord getItem() {
        return mItem;
    }

    public abstract void setViewModel(@Nullable MedicalListViewModel viewModel);

    @Nullable
    public MedicalListViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * Uses the default binding component. attachToRoot decides whether the inflated row is added
     * to root, or whether root only supplies layout parameters.
     */
    @NonNull
    public static ItemMedicalListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ItemMedicalListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ItemMedicalListBinding>inflateInternal(inflater, R.layout.item_medical_list, root, attachToRoot, component);
    }

    @NonNull
    public static ItemMedicalListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ItemMedicalListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Inflates with no parent and without attaching, so the caller must add the returned root
        // view itself.
        return ViewDataBinding.<ItemMedicalListBinding>inflateInternal(inflater, R.layout.item_medical_list, null, false, component);
    }

    /**
     * Wraps a view that is already inflated, using the default binding component.
     */
    public static ItemMedicalListBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemMedicalListBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes the view was inflated from item_medical_list.
        return (ItemMedicalListBinding)bind(component, view, R.layout.item_medical_list);
    }
}
