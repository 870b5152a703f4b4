/*
 * Binds the views of the fragment_user_information layout to typed fields so that callers can
 * reach them without doing their own lookups. inflate turns the layout resource into a view tree,
 * can add that tree to a parent, and then hands the root to bind. bind searches the tree for 70
 * child ids in a fixed order. Only when every id is found does it pass all the views to the
 * private constructor. If any id is absent, bind stops at the first miss and throws a
 * NullPointerException that names that id's resource. A built instance never changes: the root and
 * every view field are final, and none of them is null.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import jp.talnetix.mdp.R;

/**
 * Implements ViewBinding, whose only requirement is getRoot; every other member belongs to this
 * class alone.
 */
public final class FragmentUserInformationBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; it is the view that was passed to bind, cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public view field is final and assigned once in the constructor. bind constructs an
   * instance only after every lookup succeeds, so no field is null on a live instance.
   */
  @NonNull
  public final LinearLayout allergyNote;

  /**
   * The allergyNote, effectsRaw and medicalNote groups share one shape: a container, an Area, a
   * HeaderArea, a HeaderName, an Icon, a Key and a Value, each found by its own id.
   */
  @NonNull
  public final LinearLayout allergyNoteArea;

  @NonNull
  public final LinearLayout allergyNoteHeaderArea;

  @NonNull
  public final TextView allergyNoteHeaderName;

  @NonNull
  public final ImageView allergyNoteIcon;

  @NonNull
  public final TextView allergyNoteKey;

  @NonNull
  public final TextView allergyNoteValue;

  /**
   * The base, blood, pharmacist and physical groups each have a HeaderArea, a HeaderName and an
   * InformationArea. Blood, pharmacist and physical also have a Badge; base has none.
   */
  @NonNull
  public final LinearLayout baseHeaderArea;

  @NonNull
  public final TextView baseHeaderName;

  @NonNull
  public final LinearLayout baseInformationArea;

  /**
   * Each of the birthday, blood, contact, gender, height, name, pharmacistName,
   * predispositionNote, rh, store and weight rows pairs an Area layout with a Key and a Value
   * TextView. For store, these are storeNameKey and storeNameValue.
   */
  @NonNull
  public final LinearLayout birthdayArea;

  @NonNull
  public final TextView birthdayKey;

  @NonNull
  public final TextView birthdayValue;

  @NonNull
  public final LinearLayout bloodArea;

  @NonNull
  public final ImageView bloodBadge;

  @NonNull
  public final LinearLayout bloodHeaderArea;

  @NonNull
  public final TextView bloodHeaderName;

  @NonNull
  public final LinearLayout bloodInformationArea;

  @NonNull
  public final TextView bloodKey;

  @NonNull
  public final TextView bloodValue;

  @NonNull
  public final LinearLayout contactArea;

  @NonNull
  public final TextView contactKey;

  @NonNull
  public final TextView contactValue;

  @NonNull
  public final LinearLayout effectsRaw;

  @NonNull
  public final LinearLayout effectsRawArea;

  @NonNull
  public final LinearLayout effectsRawHeaderArea;

  @NonNull
  public final TextView effectsRawHeaderName;

  @NonNull
  public final ImageView effectsRawIcon;

  @NonNull
  public final TextView effectsRawKey;

  @NonNull
  public final TextView effectsRawValue;

  @NonNull
  public final LinearLayout genderArea;

  @NonNull
  public final TextView genderKey;

  @NonNull
  public final TextView genderValue;

  /**
   * Stands apart from the named groups: an ImageView with no matching header area or name field.
   */
  @NonNull
  public final ImageView headerBadge;

  @NonNull
  public final LinearLayout heightArea;

  @NonNull
  public final TextView heightKey;

  @NonNull
  public final TextView heightValue;

  @NonNull
  public final LinearLayout medicalNote;

  @NonNull
  public final LinearLayout medicalNoteArea;

  @NonNull
  public final LinearLayout medicalNoteHeaderArea;

  @NonNull
  public final TextView medicalNoteHeaderName;

  @NonNull
  public final ImageView medicalNoteIcon;

  @NonNull
  public final TextView medicalNoteKey;

  @NonNull
  public final TextView medicalNoteValue;

  @NonNull
  public final LinearLayout nameArea;

  @NonNull
  public final TextView nameKey;

  @NonNull
  public final TextView nameValue;

  @NonNull
  public final ImageView pharmacistBadge;

  @NonNull
  public final LinearLayout pharmacistHeaderArea;

  @NonNull
  public final TextView pharmacistHeaderName;

  @NonNull
  public final LinearLayout pharmacistInformationArea;

  @NonNull
  public final LinearLayout pharmacistNameArea;

  @NonNull
  public final TextView pharmacistNameKey;

  @NonNull
  public final TextView pharmacistNameValue;

  @NonNull
  public final ImageView physicalBadge;

  @NonNull
  public final LinearLayout physicalHeaderArea;

  @NonNull
  public final TextView physicalHeaderName;

  @NonNull
  public final LinearLayout physicalInformationArea;

  /**
   * Unlike the allergy note, effectsRaw and medical note groups, the predisposition note has no
   * container, header or icon field; only its area and its key and value texts are bound.
   */
  @NonNull
  public final LinearLayout predispositionNoteArea;

  @NonNull
  public final TextView predispositionNoteKey;

  @NonNull
  public final TextView predispositionNoteValue;

  @NonNull
  public final LinearLayout rhArea;

  @NonNull
  public final TextView rhKey;

  @NonNull
  public final TextView rhValue;

  @NonNull
  public final LinearLayout storeArea;

  @NonNull
  public final TextView storeNameKey;

  @NonNull
  public final TextView storeNameValue;

  @NonNull
  public final LinearLayout weightArea;

  @NonNull
  public final TextView weightKey;

  @NonNull
  public final TextView weightValue;

  private FragmentUserInformationBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout allergyNote, @NonNull LinearLayout allergyNoteArea,
      @NonNull LinearLayout allergyNoteHeaderArea, @NonNull TextView allergyNoteHeaderName,
      @NonNull ImageView allergyNoteIcon, @NonNull TextView allergyNoteKey,
      @NonNull TextView allergyNoteValue, @NonNull LinearLayout baseHeaderArea,
      @NonNull TextView baseHeaderName, @NonNull LinearLayout baseInformationArea,
      @NonNull LinearLayout birthdayArea, @NonNull TextView birthdayKey,
      @NonNull TextView birthdayValue, @NonNull LinearLayout bloodArea,
      @NonNull ImageView bloodBadge, @NonNull LinearLayout bloodHeaderArea,
      @NonNull TextView bloodHeaderName, @NonNull LinearLayout bloodInformationArea,
      @NonNull TextView bloodKey, @NonNull TextView bloodValue, @NonNull LinearLayout contactArea,
      @NonNull TextView contactKey, @NonNull TextView contactValue,
      @NonNull LinearLayout effectsRaw, @NonNull LinearLayout effectsRawArea,
      @NonNull LinearLayout effectsRawHeaderArea, @NonNull TextView effectsRawHeaderName,
      @NonNull ImageView effectsRawIcon, @NonNull TextView effectsRawKey,
      @NonNull TextView effectsRawValue, @NonNull LinearLayout genderArea,
      @NonNull TextView genderKey, @NonNull TextView genderValue, @NonNull ImageView headerBadge,
      @NonNull LinearLayout heightArea, @NonNull TextView heightKey,
      @NonNull TextView heightValue, @NonNull LinearLayout medicalNote,
      @NonNull LinearLayout medicalNoteArea, @NonNull LinearLayout medicalNoteHeaderArea,
      @NonNull TextView medicalNoteHeaderName, @NonNull ImageView medicalNoteIcon,
      @NonNull TextView medicalNoteKey, @NonNull TextView medicalNoteValue,
      @NonNull LinearLayout nameArea, @NonNull TextView nameKey, @NonNull TextView nameValue,
      @NonNull ImageView pharmacistBadge, @NonNull LinearLayout pharmacistHeaderArea,
      @NonNull TextView pharmacistHeaderName, @NonNull LinearLayout pharmacistInformationArea,
      @NonNull LinearLayout pharmacistNameArea, @NonNull TextView pharmacistNameKey,
      @NonNull TextView pharmacistNameValue, @NonNull ImageView physicalBadge,
      @NonNull LinearLayout physicalHeaderArea, @NonNull TextView physicalHeaderName,
      @NonNull LinearLayout physicalInformationArea, @NonNull LinearLayout predispositionNoteArea,
      @NonNull TextView predispositionNoteKey, @NonNull TextView predispositionNoteValue,
      @NonNull LinearLayout rhArea, @NonNull TextView rhKey, @NonNull TextView rhValue,
      @NonNull LinearLayout storeArea, @NonNull TextView storeNameKey,
      @NonNull TextView storeNameValue, @NonNull LinearLayout weightArea,
      @NonNull TextView weightKey, @NonNull TextView weightValue) {
    // Plain field copies with no checks of their own; the guarantee that nothing is null comes
    // from bind, not from this constructor.
    this.rootView = rootView;
    this.allergyNote = allergyNote;
    this.allergyNoteArea = allergyNoteArea;
    this.allergyNoteHeaderArea = allergyNoteHeaderArea;
    this.allergyNoteHeaderName = allergyNoteHeaderName;
    this.allergyNoteIcon = allergyNoteIcon;
    this.allergyNoteKey = allergyNoteKey;
    this.allergyNoteValue = allergyNoteValue;
    this.baseHeaderArea = baseHeaderArea;
    this.baseHeaderName = baseHeaderName;
    this.baseInformationArea = baseInformationArea;
    this.birthdayArea = birthdayArea;
    this.birthdayKey = birthdayKey;
    this.birthdayValue = birthdayValue;
    this.bloodArea = bloodArea;
    this.bloodBadge = bloodBadge;
    this.bloodHeaderArea = bloodHeaderArea;
    this.bloodHeaderName = bloodHeaderName;
    this.bloodInformationArea = bloodInformationArea;
    this.bloodKey = bloodKey;
    this.bloodValue = bloodValue;
    this.contactArea = contactArea;
    this.contactKey = contactKey;
    this.contactValue = contactValue;
    this.effectsRaw = effectsRaw;
    this.effectsRawArea = effectsRawArea;
    this.effectsRawHeaderArea = effectsRawHeaderArea;
    this.effectsRawHeaderName = effectsRawHeaderName;
    this.effectsRawIcon = effectsRawIcon;
    this.effectsRawKey = effectsRawKey;
    this.effectsRawValue = effectsRawValue;
    this.genderArea = genderArea;
    this.genderKey = genderKey;
    this.genderValue = genderValue;
    this.headerBadge = headerBadge;
    this.heightArea = heightArea;
    this.heightKey = heightKey;
    this.heightValue = heightValue;
    this.medicalNote = medicalNote;
    this.medicalNoteArea = medicalNoteArea;
    this.medicalNoteHeaderArea = medicalNoteHeaderArea;
    this.medicalNoteHeaderName = medicalNoteHeaderName;
    this.medicalNoteIcon = medicalNoteIcon;
    this.medicalNoteKey = medicalNoteKey;
    this.medicalNoteValue = medicalNoteValue;
    this.nameArea = nameArea;
    this.nameKey = nameKey;
    this.nameValue = nameValue;
    this.pharmacistBadge = pharmacistBadge;
    this.pharmacistHeaderArea = pharmacistHeaderArea;
    this.pharmacistHeaderName = pharmacistHeaderName;
    this.pharmacistInformationArea = pharmacistInformationArea;
    this.pharmacistNameArea = pharmacistNameArea;
    this.pharmacistNameKey = pharmacistNameKey;
    this.pharmacistNameValue = pharmacistNameValue;
    this.physicalBadge = physicalBadge;
    this.physicalHeaderArea = physicalHeaderArea;
    this.physicalHeaderName = physicalHeaderName;
    this.physicalInformationArea = physicalInformationArea;
    this.predispositionNoteArea = predispositionNoteArea;
    this.predispositionNoteKey = predispositionNoteKey;
    this.predispositionNoteValue = predispositionNoteValue;
    this.rhArea = rhArea;
    this.rhKey = rhKey;
    this.rhValue = rhValue;
    this.storeArea = storeArea;
    this.storeNameKey = storeNameKey;
    this.storeNameValue = storeNameValue;
    this.weightArea = weightArea;
    this.weightKey = weightKey;
    this.weightValue = weightValue;
  }

  /**
   * Narrows ViewBinding's View return type to ConstraintLayout, so callers get the root's real
   * class without casting.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Builds a detached tree. With no parent, the inflater cannot derive layout parameters for the
   * root, so the caller must add the root to a container itself.
   */
  @NonNull
  public static FragmentUserInformationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is then called on it
   * directly.
   */
  @NonNull
  public static FragmentUserInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, even when a parent is given. The parent still
    // supplies layout parameters for the root. Adding the root by hand afterwards keeps the
    // inflater's return value equal to the layout's own root, which bind needs; attaching here
    // would return the parent instead.
    View root = inflater.inflate(R.layout.fragment_user_information, parent, false);
    // The root is added only after inflation, so it joins the parent with the layout parameters
    // that the parent produced for it.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after any attach, so the returned instance refers to the same views that now
    // sit in the parent.
    return bind(root);
  }

  /**
   * Works on any tree that is already inflated, not only one that came from inflate here. rootView
   * must be the root of this layout: a ConstraintLayout that contains all 70 ids. Otherwise
   * construction fails with one of the two errors described below.
   */
  @NonNull
  public static FragmentUserInformationBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be named in the error.
    int id;
    // A labeled block, not a loop. break missingId leaves the block with id still holding the
    // failed lookup, while a full pass returns from inside the block, so the code after it runs
    // only on a miss. The label can share its name with the String declared after the block,
    // because Java keeps labels and variables in separate namespaces.
    missingId: {
      id = R.id.allergy_note;
      // findChildViewById is generic, so the expected type comes from this declaration. A view
      // with this id but of another class would fail here with ClassCastException rather than with
      // the missing-view error.
      LinearLayout allergyNote = ViewBindings.findChildViewById(rootView, id);
      if (allergyNote == null) {
        break missingId;
      }

      // Ids are checked in the same order as the fields, which is sorted by id name. When several
      // ids are absent, only the earliest in this order is reported. For example, if both
      // allergy_note_area and weight_value are missing, the error names allergy_note_area.
      id = R.id.allergy_note_area;
      LinearLayout allergyNoteArea = ViewBindings.findChildViewById(rootView, id);
      if (allergyNoteArea == null) {
        break missingId;
      }

      id = R.id.allergy_note_header_area;
      LinearLayout allergyNoteHeaderArea = ViewBindings.findChildViewById(rootView, id);
      if (allergyNoteHeaderArea == null) {
        break missingId;
      }

      id = R.id.allergy_note_header_name;
      TextView allergyNoteHeaderName = ViewBindings.findChildViewById(rootView, id);
      if (allergyNoteHeaderName == null) {
        break missingId;
      }

      id = R.id.allergy_note_icon;
      ImageView allergyNoteIcon = ViewBindings.findChildViewById(rootView, id);
      if (allergyNoteIcon == null) {
        break missingId;
      }

      id = R.id.allergy_note_key;
      TextView allergyNoteKey = ViewBindings.findChildViewById(rootView, id);
      if (allergyNoteKey == null) {
        break missingId;
      }

      id = R.id.allergy_note_value;
      TextView allergyNoteValue = ViewBindings.findChildViewById(rootView, id);
      if (allergyNoteValue == null) {
        break missingId;
      }

      // Each lookup searches from rootView, not from a container found earlier, so where a view
      // sits in the layout's nesting does not matter to bind, as long as it is somewhere below the
      // root.
      id = R.id.base_header_area;
      LinearLayout baseHeaderArea = ViewBindings.findChildViewById(rootView, id);
      if (baseHeaderArea == null) {
        break missingId;
      }

      id = R.id.base_header_name;
      TextView baseHeaderName = ViewBindings.findChildViewById(rootView, id);
      if (baseHeaderName == null) {
        break missingId;
      }

      id = R.id.base_information_area;
      LinearLayout baseInformationArea = ViewBindings.findChildViewById(rootView, id);
      if (baseInformationArea == null) {
        break missingId;
      }

      id = R.id.birthday_area;
      LinearLayout birthdayArea = ViewBindings.findChildViewById(rootView, id);
      if (birthdayArea == null) {
        break missingId;
      }

      id = R.id.birthday_key;
      TextView birthdayKey = ViewBindings.findChildViewById(rootView, id);
      if (birthdayKey == null) {
        break missingId;
      }

      id = R.id.birthday_value;
      TextView birthdayValue = ViewBindings.findChildViewById(rootView, id);
      if (birthdayValue == null) {
        break missingId;
      }

      // A miss here means every allergy and base id before it was found. The same prefix rule
      // holds at every step, which is why a single id is enough to describe the failure.
      id = R.id.blood_area;
      LinearLayout bloodArea = ViewBindings.findChildViewById(rootView, id);
      if (bloodArea == null) {
        break missingId;
      }

      id = R.id.blood_badge;
      ImageView bloodBadge = ViewBindings.findChildViewById(rootView, id);
      if (bloodBadge == null) {
        break missingId;
      }

      id = R.id.blood_header_area;
      LinearLayout bloodHeaderArea = ViewBindings.findChildViewById(rootView, id);
      if (bloodHeaderArea == null) {
        break missingId;
      }

      id = R.id.blood_header_name;
      TextView bloodHeaderName = ViewBindings.findChildViewById(rootView, id);
      if (bloodHeaderName == null) {
        break missingId;
      }

      id = R.id.blood_information_area;
      LinearLayout bloodInformationArea = ViewBindings.findChildViewById(rootView, id);
      if (bloodInformationArea == null) {
        break missingId;
      }

      id = R.id.blood_key;
      TextView bloodKey = ViewBindings.findChildViewById(rootView, id);
      if (bloodKey == null) {
        break missingId;
      }

      id = R.id.blood_value;
      TextView bloodValue = ViewBindings.findChildViewById(rootView, id);
      if (bloodValue == null) {
        break missingId;
      }

      id = R.id.contact_area;
      LinearLayout contactArea = ViewBindings.findChildViewById(rootView, id);
      if (contactArea == null) {
        break missingId;
      }

      id = R.id.contact_key;
      TextView contactKey = ViewBindings.findChildViewById(rootView, id);
      if (contactKey == null) {
        break missingId;
      }

      id = R.id.contact_value;
      TextView contactValue = ViewBindings.findChildViewById(rootView, id);
      if (contactValue == null) {
        break missingId;
      }

      // If two views in the tree share an id, the lookup returns whichever one the search reaches
      // first. The field then holds that view, and bind never notices the duplicate.
      id = R.id.effects_raw;
      LinearLayout effectsRaw = ViewBindings.findChildViewById(rootView, id);
      if (effectsRaw == null) {
        break missingId;
      }

      id = R.id.effects_raw_area;
      LinearLayout effectsRawArea = ViewBindings.findChildViewById(rootView, id);
      if (effectsRawArea == null) {
        break missingId;
      }

      id = R.id.effects_raw_header_area;
      LinearLayout effectsRawHeaderArea = ViewBindings.findChildViewById(rootView, id);
      if (effectsRawHeaderArea == null) {
        break missingId;
      }

      id = R.id.effects_raw_header_name;
      TextView effectsRawHeaderName = ViewBindings.findChildViewById(rootView, id);
      if (effectsRawHeaderName == null) {
        break missingId;
      }

      id = R.id.effects_raw_icon;
      ImageView effectsRawIcon = ViewBindings.findChildViewById(rootView, id);
      if (effectsRawIcon == null) {
        break missingId;
      }

      id = R.id.effects_raw_key;
      TextView effectsRawKey = ViewBindings.findChildViewById(rootView, id);
      if (effectsRawKey == null) {
        break missingId;
      }

      id = R.id.effects_raw_value;
      TextView effectsRawValue = ViewBindings.findChildViewById(rootView, id);
      if (effectsRawValue == null) {
        break missingId;
      }

      id = R.id.gender_area;
      LinearLayout genderArea = ViewBindings.findChildViewById(rootView, id);
      if (genderArea == null) {
        break missingId;
      }

      id = R.id.gender_key;
      TextView genderKey = ViewBindings.findChildViewById(rootView, id);
      if (genderKey == null) {
        break missingId;
      }

      id = R.id.gender_value;
      TextView genderValue = ViewBindings.findChildViewById(rootView, id);
      if (genderValue == null) {
        break missingId;
      }

      // Its id sorts between gender and height, which is why this lone badge sits mid-sequence
      // rather than next to the other badges.
      id = R.id.header_badge;
      ImageView headerBadge = ViewBindings.findChildViewById(rootView, id);
      if (headerBadge == null) {
        break missingId;
      }

      id = R.id.height_area;
      LinearLayout heightArea = ViewBindings.findChildViewById(rootView, id);
      if (heightArea == null) {
        break missingId;
      }

      id = R.id.height_key;
      TextView heightKey = ViewBindings.findChildViewById(rootView, id);
      if (heightKey == null) {
        break missingId;
      }

      id = R.id.height_value;
      TextView heightValue = ViewBindings.findChildViewById(rootView, id);
      if (heightValue == null) {
        break missingId;
      }

      id = R.id.medical_note;
      LinearLayout medicalNote = ViewBindings.findChildViewById(rootView, id);
      if (medicalNote == null) {
        break missingId;
      }

      id = R.id.medical_note_area;
      LinearLayout medicalNoteArea = ViewBindings.findChildViewById(rootView, id);
      if (medicalNoteArea == null) {
        break missingId;
      }

      id = R.id.medical_note_header_area;
      LinearLayout medicalNoteHeaderArea = ViewBindings.findChildViewById(rootView, id);
      if (medicalNoteHeaderArea == null) {
        break missingId;
      }

      id = R.id.medical_note_header_name;
      TextView medicalNoteHeaderName = ViewBindings.findChildViewById(rootView, id);
      if (medicalNoteHeaderName == null) {
        break missingId;
      }

      id = R.id.medical_note_icon;
      ImageView medicalNoteIcon = ViewBindings.findChildViewById(rootView, id);
      if (medicalNoteIcon == null) {
        break missingId;
      }

      id = R.id.medical_note_key;
      TextView medicalNoteKey = ViewBindings.findChildViewById(rootView, id);
      if (medicalNoteKey == null) {
        break missingId;
      }

      id = R.id.medical_note_value;
      TextView medicalNoteValue = ViewBindings.findChildViewById(rootView, id);
      if (medicalNoteValue == null) {
        break missingId;
      }

      id = R.id.name_area;
      LinearLayout nameArea = ViewBindings.findChildViewById(rootView, id);
      if (nameArea == null) {
        break missingId;
      }

      id = R.id.name_key;
      TextView nameKey = ViewBindings.findChildViewById(rootView, id);
      if (nameKey == null) {
        break missingId;
      }

      id = R.id.name_value;
      TextView nameValue = ViewBindings.findChildViewById(rootView, id);
      if (nameValue == null) {
        break missingId;
      }

      // Adding a view to the binding takes four edits kept in the same position: a lookup step
      // here, a field, a constructor parameter and an argument at the return. Leaving one out
      // breaks compilation, but placing a same-typed argument in the wrong position compiles and
      // silently binds the wrong view.
      id = R.id.pharmacist_badge;
      ImageView pharmacistBadge = ViewBindings.findChildViewById(rootView, id);
      if (pharmacistBadge == null) {
        break missingId;
      }

      id = R.id.pharmacist_header_area;
      LinearLayout pharmacistHeaderArea = ViewBindings.findChildViewById(rootView, id);
      if (pharmacistHeaderArea == null) {
        break missingId;
      }

      id = R.id.pharmacist_header_name;
      TextView pharmacistHeaderName = ViewBindings.findChildViewById(rootView, id);
      if (pharmacistHeaderName == null) {
        break missingId;
      }

      id = R.id.pharmacist_information_area;
      LinearLayout pharmacistInformationArea = ViewBindings.findChildViewById(rootView, id);
      if (pharmacistInformationArea == null) {
        break missingId;
      }

      id = R.id.pharmacist_name_area;
      LinearLayout pharmacistNameArea = ViewBindings.findChildViewById(rootView, id);
      if (pharmacistNameArea == null) {
        break missingId;
      }

      id = R.id.pharmacist_name_key;
      TextView pharmacistNameKey = ViewBindings.findChildViewById(rootView, id);
      if (pharmacistNameKey == null) {
        break missingId;
      }

      id = R.id.pharmacist_name_value;
      TextView pharmacistNameValue = ViewBindings.findChildViewById(rootView, id);
      if (pharmacistNameValue == null) {
        break missingId;
      }

      id = R.id.physical_badge;
      ImageView physicalBadge = ViewBindings.findChildViewById(rootView, id);
      if (physicalBadge == null) {
        break missingId;
      }

      id = R.id.physical_header_area;
      LinearLayout physicalHeaderArea = ViewBindings.findChildViewById(rootView, id);
      if (physicalHeaderArea == null) {
        break missingId;
      }

      id = R.id.physical_header_name;
      TextView physicalHeaderName = ViewBindings.findChildViewById(rootView, id);
      if (physicalHeaderName == null) {
        break missingId;
      }

      id = R.id.physical_information_area;
      LinearLayout physicalInformationArea = ViewBindings.findChildViewById(rootView, id);
      if (physicalInformationArea == null) {
        break missingId;
      }

      id = R.id.predisposition_note_area;
      LinearLayout predispositionNoteArea = ViewBindings.findChildViewById(rootView, id);
      if (predispositionNoteArea == null) {
        break missingId;
      }

      id = R.id.predisposition_note_key;
      TextView predispositionNoteKey = ViewBindings.findChildViewById(rootView, id);
      if (predispositionNoteKey == null) {
        break missingId;
      }

      id = R.id.predisposition_note_value;
      TextView predispositionNoteValue = ViewBindings.findChildViewById(rootView, id);
      if (predispositionNoteValue == null) {
        break missingId;
      }

      id = R.id.rh_area;
      LinearLayout rhArea = ViewBindings.findChildViewById(rootView, id);
      if (rhArea == null) {
        break missingId;
      }

      id = R.id.rh_key;
      TextView rhKey = ViewBindings.findChildViewById(rootView, id);
      if (rhKey == null) {
        break missingId;
      }

      id = R.id.rh_value;
      TextView rhValue = ViewBindings.findChildViewById(rootView, id);
      if (rhValue == null) {
        break missingId;
      }

      id = R.id.store_area;
      LinearLayout storeArea = ViewBindings.findChildViewById(rootView, id);
      if (storeArea == null) {
        break missingId;
      }

      id = R.id.store_name_key;
      TextView storeNameKey = ViewBindings.findChildViewById(rootView, id);
      if (storeNameKey == null) {
        break missingId;
      }

      id = R.id.store_name_value;
      TextView storeNameValue = ViewBindings.findChildViewById(rootView, id);
      if (storeNameValue == null) {
        break missingId;
      }

      id = R.id.weight_area;
      LinearLayout weightArea = ViewBindings.findChildViewById(rootView, id);
      if (weightArea == null) {
        break missingId;
      }

      id = R.id.weight_key;
      TextView weightKey = ViewBindings.findChildViewById(rootView, id);
      if (weightKey == null) {
        break missingId;
      }

      // The last lookup. Passing its null check means all 70 views were found and the tree is
      // fully bound.
      id = R.id.weight_value;
      TextView weightValue = ViewBindings.findChildViewById(rootView, id);
      if (weightValue == null) {
        break missingId;
      }

      // This cast is the only check on the root's class, and it runs after all the child lookups.
      // A tree that has every id but a different root type therefore fails with ClassCastException
      // rather than with the missing-view error.
      return new FragmentUserInformationBinding((ConstraintLayout) rootView, allergyNote,
          allergyNoteArea, allergyNoteHeaderArea, allergyNoteHeaderName, allergyNoteIcon,
          allergyNoteKey, allergyNoteValue, baseHeaderArea, baseHeaderName, baseInformationArea,
          birthdayArea, birthdayKey, birthdayValue, bloodArea, bloodBadge, bloodHeaderArea,
          bloodHeaderName, bloodInformationArea, bloodKey, bloodValue, contactArea, contactKey,
          contactValue, effectsRaw, effectsRawArea, effectsRawHeaderArea, effectsRawHeaderName,
          effectsRawIcon, effectsRawKey, effectsRawValue, genderArea, genderKey, genderValue,
          headerBadge, heightArea, heightKey, heightValue, medicalNote, medicalNoteArea,
          medicalNoteHeaderArea, medicalNoteHeaderName, medicalNoteIcon, medicalNoteKey,
          medicalNoteValue, nameArea, nameKey, nameValue, pharmacistBadge, pharmacistHeaderArea,
          pharmacistHeaderName, pharmacistInformationArea, pharmacistNameArea, pharmacistNameKey,
          pharmacistNameValue, physicalBadge, physicalHeaderArea, physicalHeaderName,
          physicalInformationArea, predispositionNoteArea, predispositionNoteKey,
          predispositionNoteValue, rhArea, rhKey, rhValue, storeArea, storeNameKey, storeNameValue,
          weightArea, weightKey, weightValue);
    }
    // Reached only through a break, so id is the first id that was not found. getResourceName
    // turns it into a resource name of the form package, type and entry, which makes the message
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null keeps bind's @NonNull promise. For a missing
    // allergy_note_area, the message ends in id/allergy_note_area.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
