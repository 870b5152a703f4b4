/*
 * Declares the typed view fields and two bindable variables for the item_medical_detail_otc
 * layout: a DrugInfoRecord item and an OTC view model. A concrete subclass receives the resolved
 * views through the protected constructor and implements the setters. The static inflate and bind
 * methods go through ViewDataBinding with either the default or a given binding component, so
 * callers get a ready holder without creating the subclass themselves.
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
import jp.talnetix.mdp.medicalbook.viewmodel.MedicalDetailOtcViewModel;
import jp.talnetix.mdp.model.data.DrugInfoRecord;

public abstract class ItemMedicalDetailOtcBinding extends ViewDataBinding {
  @NonNull
  public final ImageView doseIcon;

  @NonNull
  public final TextView doseText;

  @NonNull
  public final LinearLayout hospitalArea;

  @NonNull
  public final ImageView medicineIcon;

  @NonNull
  public final TextView medicineName;

  @NonNull
  public final LinearLayout pharmacyArea;

  /**
   * Record shown by this row; setItem in the subclass writes it, and getItem returns it as stored.
   */
  @Bindable
  protected DrugInfoRecord mItem;

  @Bindable
  protected MedicalDetailOtcViewModel mViewModel;

  /**
   * _localFieldCount tells ViewDataBinding how many observable fields to track; the views arrive
   * already resolved and are stored unchanged.
   */
  protected ItemMedicalDetailOtcBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView doseIcon, TextView doseText, LinearLayout hospitalArea, ImageView medicineIcon,
      TextView medicineName, LinearLayout pharmacyArea) {
    super(_bindingComponent, _root, _localFieldCount);
    this.doseIcon = doseIcon;
    this.doseText = doseText;
    this.hospitalArea = hospitalArea;
    this.medicineIcon = medicineIcon;
    this.medicineName = medicineName;
    this.pharmacyArea = pharmacyArea;
  }

  public abstract void setItem(@Nullable DrugInfoRecord item);

  @Nullable
  public DrugInfoRecord getItem() {
    return mItem;
  }

  public abstract void setViewModel(@Nullable MedicalDetailOtcViewModel viewModel);

  @Nullable
  public MedicalDetailOtcViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ItemMedicalDetailOtcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemMedicalDetailOtcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the layout, attaches it to root only when attachToRoot is true, and returns the
    // binding created for that layout.
    return ViewDataBinding.<ItemMedicalDetailOtcBinding>inflateInternal(inflater, R.layout.item_medical_detail_otc, root, attachToRoot, component);
  }

  @NonNull
  public static ItemMedicalDetailOtcBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemMedicalDetailOtcBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same path with no parent and no attaching, so the caller must add the returned root to a
    // container.
    return ViewDataBinding.<ItemMedicalDetailOtcBinding>inflateInternal(inflater, R.layout.item_medical_detail_otc, null, false, component);
  }

  public static ItemMedicalDetailOtcBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemMedicalDetailOtcBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view was inflated from item_medical_detail_otc, so that the
    // base bind returns this layout's binding.
    return (ItemMedicalDetailOtcBinding)bind(component, view, R.layout.item_medical_detail_otc);
  }
}
