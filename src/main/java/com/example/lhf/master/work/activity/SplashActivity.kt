/*
 * Shows a launch image that fades in and then hands off to MainActivity. initView builds the fade
 * and starts it on the image, and the fade's end callback calls redirectTo.
 */
package com.example.lhf.master.work.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import com.example.lhf.master.work.R

class SplashActivity : AppCompatActivity() {

    private var alphaAnimation : AlphaAnimation? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        initView()
    }

    fun initView(){
        // Opacity goes from 30% to full, so the image starts faint rather than invisible.
        alphaAnimation = AlphaAnimation(0.3f,1.0f)
        // In milliseconds, so the splash stays up for about two seconds before onAnimationEnd
        // fires.
        alphaAnimation?.setDuration(2000)
        alphaAnimation?.setAnimationListener(object : Animation.AnimationListener {

            override fun onAnimationRepeat(animation: Animation) {}

            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                redirectTo()
            }
        })
        findViewById<ImageView>(R.id.iv_launch_image).startAnimation(alphaAnimation)

    }

    fun redirectTo(){
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        // Finishing removes the splash from the back stack, so pressing back in MainActivity does
        // not return here.
        finish()
    }
}
