/*
 * Builds short horizontal shake animations for views: shakeAnimation returns one for the caller to
 * start, while overshootAnimation starts its own on the given view at once.
 */
package com.dravozo.aike.utils

import android.view.View
import android.view.animation.Animation
import android.view.animation.CycleInterpolator
import android.view.animation.OvershootInterpolator
import android.view.animation.TranslateAnimation

object AnimationUtil {
    fun shakeAnimation(counts: Int): Animation {
        val translateAnimation: Animation = TranslateAnimation(0F, 10F, 0F, 0F) //平移
        // The cycle count makes the 0 to 10 px offset swing counts times within the 500 ms, e.g.
        // counts = 3 gives three swings.
        translateAnimation.interpolator = CycleInterpolator(counts.toFloat()) //循环次数
        translateAnimation.duration = 500
        return translateAnimation
    }

    //抖动
    fun overshootAnimation(counts: Int, view: View) {
        val translateAnimation: Animation = TranslateAnimation(0F, -5F, -5F, 0F)
        translateAnimation.interpolator = OvershootInterpolator()
        translateAnimation.duration = 100
        // The animation runs counts + 1 times, e.g. counts = 2 gives three 100 ms passes: forward,
        // back, forward.
        translateAnimation.repeatCount = counts
        //设置重复模式：反转
        translateAnimation.repeatMode = Animation.REVERSE
        view.startAnimation(translateAnimation)
    }
}
