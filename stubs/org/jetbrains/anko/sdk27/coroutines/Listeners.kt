// Stand-in for Anko's sdk27 listener helpers (org.jetbrains.anko.sdk27.coroutines): written from this app's calls; not the library's code.
// The app's handlers call no suspending functions, so each click runs its handler at once on the main thread.
package org.jetbrains.anko.sdk27.coroutines

import android.view.View

fun View.onClick(handler: (v: View?) -> Unit) = setOnClickListener { v -> handler(v) }
