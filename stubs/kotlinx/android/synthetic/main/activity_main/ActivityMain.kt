// Stand-in for the kotlinx.android.synthetic accessors that the kotlin-android-extensions compiler plugin would
// generate for this layout (the served plugin is built for the embeddable compiler and cannot run under
// kotlin-maven-plugin): one property per id that the app reads, finding the view by its R.id.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.view.View
import com.example.lhf.master.work.R
import com.flyco.tablayout.CommonTabLayout

val Activity.tab_layout: CommonTabLayout get() = findViewById(R.id.tab_layout)
val Activity.rl_main_bottom: View get() = findViewById(R.id.rl_main_bottom)
