/*
 * A full-screen confirmation dialog whose Cancel and OK buttons each dismiss it and then notify an
 * optional IAlertDialog delegate. onCreateView wires the buttons, and onResume sizes the dialog
 * window.
 */
package jp.talnetix.mdp.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment

import jp.talnetix.mdp.databinding.FragmentAlertBinding
import jp.talnetix.mdp.util.Log

/**
 * Notice for users
 */
class AlertFragment : DialogFragment() {
    private lateinit var binding: FragmentAlertBinding
    /**
     * The caller sets this before a button is pressed; when it is null, both buttons only dismiss
     * the dialog.
     */
    var delegate: IAlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d("")
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        Log.d("")
        binding = FragmentAlertBinding.inflate(layoutInflater).apply {
            btnCancel.setOnClickListener {
                Log.d("")
                dismiss()
                delegate?.onCancel()
            }
            btnOk.setOnClickListener {
                Log.d("")
                dismiss()
                delegate?.onOK()
            }
        }
        return binding.root
    }

    override fun onResume() {
        Log.d("")
        super.onResume()
        // Runs after super.onResume and stretches the window to fill the screen with a transparent
        // background and its behind-dimming turned off.
        dialog?.window?.apply {
            setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
    }

}
