/*
 * Plays slide-in animations for cover images on a boarding screen and forwards close and login
 * taps to its view model. onViewCreated picks one of three layouts (phone, tablet landscape,
 * tablet portrait) and builds two animator sets from the inflated binding. onResume starts them,
 * so the slide replays each time the screen comes back to the foreground. The binding exists from
 * onCreateView until onDestroyView, where it is cleared.
 */
package com.obnomex.app.main.boarding

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import androidx.annotation.ColorRes
import androidx.fragment.app.viewModels
import com.obnomex.app.binding.BoardingFragmentBinding
import dagger.hilt.android.AndroidEntryPoint
import delius.klasing.android.R

@AndroidEntryPoint
class BoardingFragment : BoardingFragmentBase(), OnClickListener {

    /**
     * Non-null only between onCreateView and onDestroyView; every access uses !!, so use outside
     * that window throws.
     */
    private var binding: BoardingFragmentBinding? = null

    private val viewModel: BoardingViewModel by viewModels()
    /**
     * Assigned in every branch of onViewCreated, which runs before onResume reads them.
     */
    private lateinit var leftSwimLaneCoversAnim: AnimatorSet
    private lateinit var rightSwimLaneCoversAnim: AnimatorSet
    override fun onClick(view: View?) {
        with(binding!!) {
            // Matches by view identity against the two buttons; taps on any other view do nothing.
            when (view) {
                boardingButtons.closeButton -> viewModel.close()
                boardingButtons.loginButton -> viewModel.openLogin()
            }
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = BoardingFragmentBinding.inflate(inflater, container, false)
        with(binding!!) {
            // The fragment itself is the listener, so both buttons route through onClick.
            boardingButtons.closeButton.setOnClickListener(this@BoardingFragment)
            boardingButtons.loginButton.setOnClickListener(this@BoardingFragment)
            return root
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // Each ObjectAnimator has an explicit start value, so every resume moves the covers back
        // to their offset and slides them in again.
        leftSwimLaneCoversAnim.start()
        rightSwimLaneCoversAnim.start()

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Phones get a 1000 ms slide; both tablet layouts use 700 ms.
        if (!isTabletUi()) {    //mobile
            val slideDistance: Float = resources.getDimension(R.dimen.boarding_covers_slide_distance)
            // Starts shifted left by the dimension and decelerates to rest; with a dimension of
            // 100 px, translationX runs from -100 to 0.
            val leftSlide = ObjectAnimator.ofFloat(binding!!.leftCovers, "translationX", -slideDistance, 0f).apply {
                duration = 1000
                interpolator = DecelerateInterpolator()
            }
            // Mirror of the left slide, entering from the right (e.g. +100 to 0).
            val rightSlide = ObjectAnimator.ofFloat(binding!!.rightCovers, "translationX", slideDistance, 0f)
                .apply {
                    duration = 1000
                    interpolator= DecelerateInterpolator()
                }

            leftSwimLaneCoversAnim = AnimatorSet().apply { play(leftSlide) }
            rightSwimLaneCoversAnim = AnimatorSet().apply { play(rightSlide) }

        } else if (isInLandscapeMode()) {
            val slideDistance: Float = resources.getDimension(R.dimen.boarding_covers_slide_distance)

            // In tablet landscape leftCovers enters from the right, unlike in the other two
            // layouts.
            val leftSlide = ObjectAnimator.ofFloat(binding!!.leftCovers, "translationX", slideDistance, 0f).apply {
                duration = 700
                interpolator = DecelerateInterpolator()

            }
            val leftBottomCoversSlide = ObjectAnimator.ofFloat(binding!!.leftBottomCovers, "translationX", -slideDistance, 0f).apply {
                duration = 700
                interpolator = DecelerateInterpolator()

            }
            val rightBottomCoversSlide = ObjectAnimator.ofFloat(binding!!.rightBottomCovers, "translationX", slideDistance, 0f).apply {
                duration = 700
                interpolator = DecelerateInterpolator()

            }

            leftSwimLaneCoversAnim = AnimatorSet().apply { play(leftBottomCoversSlide) }
            // with() plays both animators together, so this set moves leftCovers and
            // rightBottomCovers at the same time.
            rightSwimLaneCoversAnim = AnimatorSet().apply { play(leftSlide).with(rightBottomCoversSlide) }
        } else {    //tablet portrait
            val slideDistance = resources.getDimension(R.dimen.boarding_covers_slide_distance)
            // Tablet portrait adds cover9 and cover10, which slide together with the left and
            // right groups respectively.
            val cover9Slide = ObjectAnimator.ofFloat(binding!!.cover9, "translationX", -slideDistance, 0f).apply {
                duration = 700
                interpolator = DecelerateInterpolator()
            }
            val leftCoversSlide = ObjectAnimator.ofFloat(binding!!.leftCovers, "translationX", -slideDistance, 0f).apply {
                duration = 700
                interpolator = DecelerateInterpolator()
            }
            val cover10Slide = ObjectAnimator.ofFloat(binding!!.cover10, "translationX", slideDistance, 0f).apply {
                duration = 700
                interpolator = DecelerateInterpolator()
            }
            val rightCoversSlide =
                ObjectAnimator.ofFloat(binding!!.rightCovers, "translationX", slideDistance, 0f).apply {
                    duration = 700
                    interpolator = DecelerateInterpolator()

                }
            leftSwimLaneCoversAnim = AnimatorSet().apply { play(leftCoversSlide).with(cover9Slide) }
            rightSwimLaneCoversAnim = AnimatorSet().apply { play(rightCoversSlide).with(cover10Slide) }

        }

    }

    /**
     * Supplies the boarding gradient start color as a color resource id to the base fragment.
     */
    @get:ColorRes
    override val navigationBarColor: Int
        get() = navigationBarColorRes

    private val navigationBarColorRes = R.color.boardingGradient_startColor

}
