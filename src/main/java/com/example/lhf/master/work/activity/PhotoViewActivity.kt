/*
 * Shows one image full screen in a zoomable PhotoView. Glide loads it from the "photo" string
 * extra of the launching intent. The back control simply finishes the activity, and nothing else
 * is handled.
 */
package com.example.lhf.master.work.activity

import android.os.Bundle
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.example.lhf.master.work.R
import com.example.lhf.master.work.base.BaseNormalActivity
import com.github.chrisbanes.photoview.PhotoView

class PhotoViewActivity : BaseNormalActivity() {
    private var mPhotoView : PhotoView? = null

    override fun onCreate(savedInstanceState: Bundle?){

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_view)

        findViewById<RelativeLayout>(R.id.rl_back).setOnClickListener {
            finish()
        }

        mPhotoView = findViewById<PhotoView>(R.id.iv_photo)

        Glide.with(this)

                .load(intent.getStringExtra("photo"))

                .into(mPhotoView!!)




    }
}
