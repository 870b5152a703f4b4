/*
 * A full-screen login menu whose three link buttons each dismiss the dialog, store a route in
 * DataManager.miniAppPath and start HomeActivity, while the close button only dismisses it. The
 * route travels through that shared DataManager field, not through the Intent, so it is written
 * before startActivity is called.
 */
package jp.talnetix.mdp.fragment

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment

import jp.talnetix.mdp.activity.HomeActivity
import jp.talnetix.mdp.databinding.FragmentLoginDialogBinding
import jp.talnetix.mdp.model.DataManager
import jp.talnetix.mdp.util.Log

/**
 * ログイン時のメニューを表示するフラグメント
 */
class LoginDialogFragment : DialogFragment() {
    private lateinit var binding: FragmentLoginDialogBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d()
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Log.d("")
        binding = FragmentLoginDialogBinding.inflate(layoutInflater).apply {
            // Close only dismisses the dialog and leaves miniAppPath as it was.
            btnClose.setOnClickListener {
                Log.d("")
                dismiss()
            }
            btnForgotPhone.setOnClickListener {
                Log.d("")
                dismiss()
                // This is set before startActivity, so the value is already in DataManager when
                // HomeActivity is launched; the Intent carries no extras.
                DataManager.miniAppPath = "/login/phone/change"
                val intent = Intent(activity, HomeActivity::class.java)
                activity?.startActivity(intent)
            }
            btnForgotEmail.setOnClickListener {
                Log.d("")
                dismiss()
                DataManager.miniAppPath = "/login/mail/change"
                val intent = Intent(activity, HomeActivity::class.java)
                activity?.startActivity(intent)
            }
            btnAsFamily.setOnClickListener {
                Log.d("")
                dismiss()
                DataManager.miniAppPath = "/family"
                val intent = Intent(activity, HomeActivity::class.java)
                activity?.startActivity(intent)
            }
        }
        return binding.root
    }

    override fun onResume() {
        Log.d("")
        super.onResume()
        // Applied after super.onResume, this makes the window fill the screen with a transparent
        // background and no dimming, as in the other dialogs.
        dialog?.window?.apply {
            setLayout(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT,
            )
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
    }
}
