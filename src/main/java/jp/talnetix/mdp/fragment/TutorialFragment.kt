package jp.talnetix.mdp.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import jp.talnetix.mdp.databinding.FragmentTutorialBinding
import jp.talnetix.mdp.util.Log

class TutorialFragment : Fragment() {

    private lateinit var binding: FragmentTutorialBinding
    /**
     * Read only in onCreateView, so it must be set before the view is created; later changes are
     * not applied. It is kept in the arguments, so a fragment that the system recreates keeps it.
     */
    public var imageId: Int
        get() = arguments?.getInt("imageId") ?: 0
        set(value) { arguments = bundleOf("imageId" to value) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.d("imageId: $imageId")
        binding = FragmentTutorialBinding.inflate(layoutInflater, container, false)
        binding.imageView.setImageResource(imageId)
        return binding.root
    }
}
