/*
 * Declares the typed view fields and two bindable variables for the
 * item_medical_detail_prescription layout: a DrugInfoRecord item and a prescription view model.
 * Besides the name, dose and usage texts, it exposes ten effect TextViews in an effect area, a
 * header area with a badge, and expand and reduce icons. A concrete subclass supplies the resolved
 * views through the protected constructor and implements the setters. The static inflate and bind
 * methods obtain that subclass through ViewDataBinding, using the default or a given binding
 * component.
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
import jp.talnetix.mdp.medicalbook.viewmodel.MedicalDetailPrescriptionViewModel;
import jp.talnetix.mdp.model.data.DrugInfoRecord;

public abstract class ItemMedicalDetailPrescriptionBinding extends ViewDataBinding {
  @NonNull
  public final TextView doseText;

  /**
   * effect0 to effect9 are ten fixed views, so adding one means changing the layout, this class
   * and the constructor's parameter order together.
   */
  @NonNull
  public final TextView effect0;

  @NonNull
  public final TextView effect1;

  @NonNull
  public final TextView effect2;

  @NonNull
  public final TextView effect3;

  @NonNull
  public final TextView effect4;

  @NonNull
  public final TextView effect5;

  @NonNull
  public final TextView effect6;

  @NonNull
  public final TextView effect7;

  @NonNull
  public final TextView effect8;

  @NonNull
  public final TextView effect9;

  @NonNull
  public final LinearLayout effectArea;

  @NonNull
  public final ImageView expandIcon;

  @NonNull
  public final LinearLayout headerArea;

  @NonNull
  public final ImageView headerBadge;

  @NonNull
  public final TextView prescriptionName;

  @NonNull
  public final ImageView reduceIcon;

  @NonNull
  public final TextView usageText;

  /**
   * Record this row displays; setItem in the subclass writes it, and getItem returns it as stored.
   */
  @Bindable
  protected DrugInfoRecord mItem;

  @Bindable
  protected MedicalDetailPrescriptionViewModel mViewModel;

  /**
   * Parameters follow alphabetical field order, not layout order. A subclass must pass views in
   * exactly this sequence or fields receive the wrong views, and the compiler catches only swaps
   * across the TextView, ImageView and LinearLayout types.
   */
  protected ItemMedicalDetailPrescriptionBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView doseText, TextView effect0, TextView effect1, TextView effect2,
      TextView effect3, TextView effect4, TextView effect5, TextView effect6, TextView effect7,
      TextView effect8, TextView effect9, LinearLayout effectArea, ImageView expandIcon,
      LinearLayout headerArea, ImageView headerBadge, TextView prescriptionName,
      ImageView reduceIcon, TextView usageText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.doseText = doseText;
    this.effect0 = effect0;
    this.effect1 = effect1;
    this.effect2 = effect2;
    this.effect3 = effect3;
    this.effect4 = effect4;
    this.effect5 = effect5;
    this.effect6 = effect6;
    this.effect7 = effect7;
    this.effect8 = effect8;
    this.effect9 = effect9;
    this.effectArea = effectArea;
    this.expandIcon = expandIcon;
    this.headerArea = headerArea;
    this.headerBadge = headerBadge;
    this.prescriptionName = prescriptionName;
    this.reduceIcon = reduceIcon;
    this.usageText = usageText;
  }

  public abstract void setItem(@Nullable DrugInfoRecord item);

  @Nullable
  public DrugInfoRecord getItem() {
    return mItem;
  }

  public abstract void setViewModel(@Nullable MedicalDetailPrescriptionViewModel viewModel);

  @Nullable
  public MedicalDetailPrescriptionViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ItemMedicalDetailPrescriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemMedicalDetailPrescriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates from item_medical_detail_prescription and attaches to root only when attachToRoot
    // is true; root may be null when not attaching.
    return ViewDataBinding.<ItemMedicalDetailPrescriptionBinding>inflateInternal(inflater, R.layout.item_medical_detail_prescription, root, attachToRoot, component);
  }

  @NonNull
  public static ItemMedicalDetailPrescriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemMedicalDetailPrescriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the returned root is unattached and the caller must add it to a
    // container.
    return ViewDataBinding.<ItemMedicalDetailPrescriptionBinding>inflateInternal(inflater, R.layout.item_medical_detail_prescription, null, false, component);
  }

  public static ItemMedicalDetailPrescriptionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemMedicalDetailPrescriptionBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast holds only when the view came from item_medical_detail_prescription; a view from
    // another layout yields a different binding type.
    return (ItemMedicalDetailPrescriptionBinding)bind(component, view, R.layout.item_medical_detail_prescription);
  }
}
