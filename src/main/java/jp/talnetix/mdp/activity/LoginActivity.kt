/*
 * Collects either an email address or a phone number, requests a PIN code for it, and on success
 * stores the code and a login path in DataManager before moving to HomeActivity. The two fields
 * lock each other: text in one disables the other, and each has a delete button shown only while
 * its field holds non-blank text. The next button is guarded by isProcessing, so only one request
 * runs at a time. Failures show a dialog whose dismissal clears the guard.
 */
package jp.talnetix.mdp.activity

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import jp.talnetix.mdp.R
import jp.talnetix.mdp.databinding.ActivityLoginBinding
import jp.talnetix.mdp.fragment.LoginDialogFragment
import jp.talnetix.mdp.model.DataManager
import jp.talnetix.mdp.model.NetworkManager
import jp.talnetix.mdp.util.AppType
import jp.talnetix.mdp.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LoginActivity : AppCompatActivity() {

    private lateinit var binding: ActivityLoginBinding
    /**
     * Set when a PIN request starts and cleared only when the error dialog is dismissed; on
     * success the activity finishes instead.
     */
    var isProcessing = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Only AppType.KFT shows the logo; INVISIBLE for the other types still keeps the logo's
        // space in the layout.
        when (AppType.current()) {

            AppType.KFT -> {
                binding.logoImageView.visibility = View.VISIBLE
                binding.logoImageView.setImageResource(R.drawable.logo)
            }
            else -> {
                binding.logoImageView.visibility = View.INVISIBLE
            }
        }


        binding.editEmail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                Log.d("text: ${text}, start: $start, before: $before, count: $count")
                // isNullOrBlank treats whitespace as empty, so typing only "  " hides the delete
                // button and leaves the phone field enabled.
                binding.emailDelete.visibility = if (text.isNullOrBlank()) View.GONE else View.VISIBLE
                binding.editPhone.isEnabled = text.isNullOrBlank()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        binding.editPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                Log.d("text: ${text}, start: $start, before: $before, count: $count")
                binding.phoneDelete.visibility = if (text.isNullOrBlank()) View.GONE else View.VISIBLE
                binding.editEmail.isEnabled = text.isNullOrBlank()
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        binding.emailDelete.setOnClickListener {
            Log.d()
            // Clearing the field fires the watcher above, which hides this button and re-enables
            // the phone field.
            binding.editEmail.setText(null)
        }

        binding.phoneDelete.setOnClickListener {
            Log.d()
            binding.editPhone.setText(null)
        }

        binding.backButton.setOnClickListener {
            Log.d()

            val intent = Intent(this, TutorialActivity::class.java)
            startActivity(intent)

            finish()
        }

        // Hidden at start; when tapped, each debug area fills one field and clears the other, and
        // the watchers then update which field is enabled.
        binding.debugPhoneArea.visibility = View.GONE
        binding.debugPhoneArea.setOnClickListener {
            Log.d()

            binding.editPhone.setText("09000000000")
            binding.editEmail.setText("")
        }

        binding.debugEmailArea.visibility = View.GONE
        binding.debugEmailArea.setOnClickListener {
            Log.d()

            binding.editPhone.setText("")
            binding.editEmail.setText("tester@sample.example")
        }

        binding.nextButton.setOnClickListener {
            Log.d()
            if (isProcessing) {
                Log.d("now processing")
                return@setOnClickListener
            }
            isProcessing = true

            // Both fields are read, but because of the watchers normally only one holds text.
            val email = binding.editEmail.text!!.toString()
            val phone = binding.editPhone.text!!.toString()

            // The network call runs on the Default dispatcher, off the main thread.
            CoroutineScope(Dispatchers.Default).launch {
                val response = NetworkManager.getPinCode(email, phone)

                // Chosen only by whether the email is empty: "a@b" gives "/login/mail/", while an
                // empty email gives "/login/phone/" even if the phone field is empty too.
                val path = if (email.isNotEmpty()) "/login/mail/" else "/login/phone/"

                if (response.isSuccess) {
                    // A successful response with an empty body falls through to the error dialog
                    // with response.message.
                    if (!response.body.isNullOrEmpty()) {

                        DataManager.pinCode = response.body
                        DataManager.miniAppPath = path
                        Log.d("path: $path")

                        val intent = Intent(this@LoginActivity, HomeActivity::class.java)
                        startActivity(intent)


                        // Finishing means back does not return to login, and return@launch skips
                        // the error dialog.
                        finish()
                        return@launch
                    }
                }

                val message = response.message
                val buttonText = getString(R.string.Dialog_button_close)
                // The dialog is built on the Main dispatcher because it touches the UI.
                CoroutineScope(Dispatchers.Main).launch {
                    AlertDialog.Builder(this@LoginActivity)
                        .setMessage(message)
                        .setPositiveButton(buttonText) { dialog, which ->
                        }
                        .setOnDismissListener {
                            // The next button works again only after the user dismisses the
                            // dialog.
                            isProcessing = false
                        }
                        .show()
                }

            }
        }

        // OR keeps the existing paint flags and adds only the underline.
        binding.tvTrouble.paintFlags = binding.tvTrouble.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        binding.tvTrouble.setOnClickListener {
            Log.d("")
            LoginDialogFragment().show(supportFragmentManager, "login")
        }
    }
}
