package jp.talnetix.mdp;

/**
 * Ids of the bindable variables, as the binding classes pass them to setVariable and
 * notifyPropertyChanged.
 */
public class BR {
  public static final int _all = 0;

  public static final int item = 1;

  public static final int url = 2;

  public static final int viewModel = 3;

  public static final int viewModelOtc = 4;

  public static final int viewModelPrescription = 5;
}
