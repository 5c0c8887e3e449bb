// Stand-in for EasyPermissions (pub.devrel.easypermissions), over the platform's own permission calls: written from this app's calls; not the library's code.
package pub.devrel.easypermissions

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.support.v4.app.Fragment

/**
 * A dialog that sends the user to the app's page in the system settings, to grant what was
 * denied for good. The return comes to the host's onActivityResult with [DEFAULT_SETTINGS_REQ_CODE].
 */
class AppSettingsDialog private constructor(private val activity: Activity?, private val fragment: Fragment?, private val title: String?) {

    fun show() {
        val context = activity ?: fragment!!.requireContext()
        AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage("缺少所需的权限，应用可能无法正常使用。请在应用设置中开启权限。")
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                    if (activity != null) activity.startActivityForResult(intent, DEFAULT_SETTINGS_REQ_CODE)
                    else fragment!!.startActivityForResult(intent, DEFAULT_SETTINGS_REQ_CODE)
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
    }

    class Builder private constructor(private val activity: Activity?, private val fragment: Fragment?) {
        private var title: String? = null

        constructor(activity: Activity) : this(activity, null)
        constructor(fragment: Fragment) : this(null, fragment)

        fun setTitle(title: String): Builder = apply { this.title = title }

        fun build(): AppSettingsDialog = AppSettingsDialog(activity, fragment, title)
    }

    companion object {
        const val DEFAULT_SETTINGS_REQ_CODE = 7061
    }
}
