/*
 * Resolves data-binding layouts for the app. getDataBinder turns a layout resource id into one of
 * twelve local ids through INTERNAL_LAYOUT_ID_LOOKUP, checks the root view's tag against the one
 * string that layout expects, and builds the matching BindingImpl. getLayoutId goes the reverse
 * way, from such a tag to the resource id, and convertBrIdToString names the BR ids. Layouts it
 * does not know give null or 0 rather than an error; the androidx DataBinderMapperImpl adds this
 * mapper to a MergedDataBinderMapper.
 */
package jp.talnetix.mdp;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.HashMap;

import jp.talnetix.mdp.databinding.ActivityPhotoViewBindingImpl;
import jp.talnetix.mdp.databinding.ActivityVideoCallTestBindingImpl;
import jp.talnetix.mdp.databinding.ContentVideoBindingImpl;
import jp.talnetix.mdp.databinding.FragmentMedicalDetailBindingImpl;
import jp.talnetix.mdp.databinding.FragmentMedicalListBindingImpl;
import jp.talnetix.mdp.databinding.FragmentPhotoLibraryGridBindingImpl;
import jp.talnetix.mdp.databinding.FragmentPhotoLibraryListBindingImpl;
import jp.talnetix.mdp.databinding.ItemMedicalDetailOtcBindingImpl;
import jp.talnetix.mdp.databinding.ItemMedicalDetailPrescriptionBindingImpl;
import jp.talnetix.mdp.databinding.ItemMedicalListBindingImpl;
import jp.talnetix.mdp.databinding.ItemPhotoLibraryGridBindingImpl;
import jp.talnetix.mdp.databinding.ItemPhotoLibraryListBindingImpl;

/**
 * Maps each data-binding layout of the app to its binding class, and each root tag back to its
 * layout.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids start at 1 because SparseIntArray.get returns 0 for a missing key, and getDataBinder
   * treats 0 as an unknown layout.
   */
  private static final int LAYOUT_ACTIVITYPHOTOVIEW = 1;

  private static final int LAYOUT_ACTIVITYVIDEOCALLTEST = 2;

  private static final int LAYOUT_CONTENTVIDEO = 3;

  private static final int LAYOUT_FRAGMENTMEDICALDETAIL = 4;

  private static final int LAYOUT_FRAGMENTMEDICALLIST = 5;

  private static final int LAYOUT_FRAGMENTPHOTOLIBRARYGRID = 6;

  private static final int LAYOUT_FRAGMENTPHOTOLIBRARYLIST = 7;

  private static final int LAYOUT_ITEMMEDICALDETAILOTC = 8;

  private static final int LAYOUT_ITEMMEDICALDETAILPRESCRIPTION = 9;

  private static final int LAYOUT_ITEMMEDICALLIST = 10;

  private static final int LAYOUT_ITEMPHOTOLIBRARYGRID = 11;

  private static final int LAYOUT_ITEMPHOTOLIBRARYLIST = 12;

  /**
   * Sized for the twelve layouts and filled once when the class loads.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(12);

  static {
    // Maps each resource id to a local id, so getDataBinder can switch on the fixed constants
    // above.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_photo_view, LAYOUT_ACTIVITYPHOTOVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_video_call_test, LAYOUT_ACTIVITYVIDEOCALLTEST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.content_video, LAYOUT_CONTENTVIDEO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_medical_detail, LAYOUT_FRAGMENTMEDICALDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_medical_list, LAYOUT_FRAGMENTMEDICALLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_photo_library_grid, LAYOUT_FRAGMENTPHOTOLIBRARYGRID);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_photo_library_list, LAYOUT_FRAGMENTPHOTOLIBRARYLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_medical_detail_otc, LAYOUT_ITEMMEDICALDETAILOTC);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_medical_detail_prescription, LAYOUT_ITEMMEDICALDETAILPRESCRIPTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_medical_list, LAYOUT_ITEMMEDICALLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_photo_library_grid, LAYOUT_ITEMPHOTOLIBRARYGRID);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_photo_library_list, LAYOUT_ITEMPHOTOLIBRARYLIST);
  }

  /**
   * Takes the single root view of an inflated layout; the component is passed unchanged to the
   * binding constructor.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.item_medical_list gives 10; a layout that is not one of the twelve
    // gives 0 and skips to the null at the end.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The root view carries a tag naming its layout; without one the view cannot be checked, so
      // this throws instead of returning a binding.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch covers all twelve local ids, so any positive id reaches a case.
      switch(localizedLayoutId) {
        // Each case accepts only its own tag string: a root from activity_photo_view tagged
        // anything but "layout/activity_photo_view_0" throws IllegalArgumentException with the
        // received tag.
        case  LAYOUT_ACTIVITYPHOTOVIEW: {
          if ("layout/activity_photo_view_0".equals(tag)) {
            return new ActivityPhotoViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_photo_view is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYVIDEOCALLTEST: {
          if ("layout/activity_video_call_test_0".equals(tag)) {
            return new ActivityVideoCallTestBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_video_call_test is invalid. Received: " + tag);
        }
        case  LAYOUT_CONTENTVIDEO: {
          if ("layout/content_video_0".equals(tag)) {
            return new ContentVideoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for content_video is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMEDICALDETAIL: {
          if ("layout/fragment_medical_detail_0".equals(tag)) {
            return new FragmentMedicalDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_medical_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMEDICALLIST: {
          if ("layout/fragment_medical_list_0".equals(tag)) {
            return new FragmentMedicalListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_medical_list is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPHOTOLIBRARYGRID: {
          if ("layout/fragment_photo_library_grid_0".equals(tag)) {
            return new FragmentPhotoLibraryGridBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_photo_library_grid is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPHOTOLIBRARYLIST: {
          if ("layout/fragment_photo_library_list_0".equals(tag)) {
            return new FragmentPhotoLibraryListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_photo_library_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMEDICALDETAILOTC: {
          if ("layout/item_medical_detail_otc_0".equals(tag)) {
            return new ItemMedicalDetailOtcBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_medical_detail_otc is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMEDICALDETAILPRESCRIPTION: {
          if ("layout/item_medical_detail_prescription_0".equals(tag)) {
            return new ItemMedicalDetailPrescriptionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_medical_detail_prescription is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMEDICALLIST: {
          if ("layout/item_medical_list_0".equals(tag)) {
            return new ItemMedicalListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_medical_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMPHOTOLIBRARYGRID: {
          if ("layout/item_photo_library_grid_0".equals(tag)) {
            return new ItemPhotoLibraryGridBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_photo_library_grid is invalid. Received: " + tag);
        }
        // Last of the twelve cases; a new data-binding layout needs its constant, a lookup entry,
        // a case here and a tag entry in InnerLayoutIdLookup.
        case  LAYOUT_ITEMPHOTOLIBRARYLIST: {
          if ("layout/item_photo_library_list_0".equals(tag)) {
            return new ItemPhotoLibraryListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_photo_library_list is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for a layout id outside the twelve, since every case returns or throws.
    return null;
  }

  /**
   * Only merge layouts bind several root views, and the app has none.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  /**
   * Finds the layout of a view from its tag, and returns 0 rather than throwing for anything
   * unknown.
   */
  @Override
  public int getLayoutId(String tag) {
    // A missing tag maps to 0, the same value as an unknown one.
    if (tag == null) {
      return 0;
    }
    // Exact string match: "layout/item_medical_list_0" gives R.layout.item_medical_list, and any
    // other string gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Turns a BR id back into its variable name, as listed in InnerBrLookup.
   */
  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id outside 0 to 5, and that null is passed on.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Holder classes are initialised on first use, so each table is built only when its lookup is
   * first called.
   */
  private static class InnerBrLookup {
    /**
     * Capacity 6 covers the six BR ids, _all through viewModelPrescription.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(6);

    static {
      // Keys are the BR constants; values are their own field names.
      sKeys.put(BR._all, "_all");
      sKeys.put(BR.item, "item");
      sKeys.put(BR.url, "url");
      sKeys.put(BR.viewModel, "viewModel");
      sKeys.put(BR.viewModelOtc, "viewModelOtc");
      sKeys.put(BR.viewModelPrescription, "viewModelPrescription");
    }
  }

  /**
   * The reverse of the tag check in getDataBinder; its strings must match those cases exactly, or
   * getLayoutId and getDataBinder disagree.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(12);

    static {
      // Twelve entries, one for each layout in INTERNAL_LAYOUT_ID_LOOKUP.
      sKeys.put("layout/activity_photo_view_0", R.layout.activity_photo_view);
      sKeys.put("layout/activity_video_call_test_0", R.layout.activity_video_call_test);
      sKeys.put("layout/content_video_0", R.layout.content_video);
      sKeys.put("layout/fragment_medical_detail_0", R.layout.fragment_medical_detail);
      sKeys.put("layout/fragment_medical_list_0", R.layout.fragment_medical_list);
      sKeys.put("layout/fragment_photo_library_grid_0", R.layout.fragment_photo_library_grid);
      sKeys.put("layout/fragment_photo_library_list_0", R.layout.fragment_photo_library_list);
      sKeys.put("layout/item_medical_detail_otc_0", R.layout.item_medical_detail_otc);
      sKeys.put("layout/item_medical_detail_prescription_0", R.layout.item_medical_detail_prescription);
      sKeys.put("layout/item_medical_list_0", R.layout.item_medical_list);
      sKeys.put("layout/item_photo_library_grid_0", R.layout.item_photo_library_grid);
      sKeys.put("layout/item_photo_library_list_0", R.layout.item_photo_library_list);
    }
  }
}
