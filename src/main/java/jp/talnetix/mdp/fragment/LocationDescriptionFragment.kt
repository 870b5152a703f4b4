/*
 * A full-screen dialog with a checkbox; once the box is ticked and the dialog is closed,
 * showIfNeed no longer shows it. showIfNeed reads the DataManager.locationDescription flag, and
 * the close button writes the checkbox state back to that flag. The host context becomes the
 * listener in onAttach and receives onCloseDialog on close.
 */
package jp.talnetix.mdp.fragment

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import jp.talnetix.mdp.databinding.FragmentLocationDescriptionDialogBinding
import jp.talnetix.mdp.model.DataManager
import jp.talnetix.mdp.util.Log

/**
 * 位置情報の取得について表示するフラグメント
 */
class LocationDescriptionFragment : DialogFragment() {
    private lateinit var binding: FragmentLocationDescriptionDialogBinding
    /**
     * onAttach fills this in from the host context; it stays null if the host does not implement
     * DialogListener.
     */
    var listener: DialogListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d()
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        Log.d("")
        binding =
            FragmentLocationDescriptionDialogBinding.inflate(layoutInflater).apply {
                btnClose.setOnClickListener {
                    Log.d("")
                    DataManager.locationDescription = checkButton.isChecked
                    // This always passes true because it runs only after the dialog was shown;
                    // when showIfNeed returns false, this callback never fires and the caller must
                    // carry on by itself.
                    listener?.onCloseDialog(true)
                    dismiss()
                }
                // Only logs; the checkbox state is read when the close button is pressed.
                checkButton.setOnClickListener {
                    Log.d()
                }
            }
        return binding.root
    }

    override fun onResume() {
        Log.d("")
        super.onResume()
        dialog?.window?.apply {
            setLayout(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT,
            )
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
    }

    fun showIfNeed(
        manager: FragmentManager,
        tag: String,
    ): Boolean {
        Log.d()
        if (DataManager.locationDescription) {
            Log.d("Refuses to display.")
            return false
        }
        show(manager, tag)
        return true
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // コンテキストがリスナーを実装しているかを確認する
        try {
            // A failed cast throws before the assignment, so listener keeps its previous value and
            // the error is only logged.
            listener = context as DialogListener
        } catch (e: ClassCastException) {
            Log.e(
                "ホストアクティビティにインターフェースが実装されていません。",
                e,
            )
        }
    }

    // Container Activity でダイアログから呼び出すインターフェースを定義しています
    interface DialogListener {
        fun onCloseDialog(wasDisplayed: Boolean)
    }
}
