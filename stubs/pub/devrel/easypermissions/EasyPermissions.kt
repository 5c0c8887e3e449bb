// Stand-in for EasyPermissions (pub.devrel.easypermissions), over the platform's own permission calls: written from this app's calls; not the library's code.
package pub.devrel.easypermissions

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat

/**
 * Asks for permissions and sorts the answers: the granted ones go to onPermissionsGranted and the
 * denied ones to onPermissionsDenied of the callbacks that the host passes back in through
 * [onRequestPermissionsResult]. When the system says a reason should be shown first, the
 * rationale is shown in a dialog before the request.
 */
object EasyPermissions {

    interface PermissionCallbacks {
        fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>)
        fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>)
    }

    @JvmStatic
    fun hasPermissions(context: Context, vararg perms: String): Boolean =
            perms.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    @JvmStatic
    fun requestPermissions(host: Activity, rationale: String, requestCode: Int, vararg perms: String) {
        if (hasPermissions(host, *perms)) {
            reportAllGranted(host, requestCode, perms)
            return
        }
        val ask = { ActivityCompat.requestPermissions(host, perms, requestCode) }
        if (perms.any { ActivityCompat.shouldShowRequestPermissionRationale(host, it) }) {
            showRationale(host, rationale, ask) { reportDenied(host, requestCode, perms) }
        } else {
            ask()
        }
    }

    @JvmStatic
    fun requestPermissions(host: Fragment, rationale: String, requestCode: Int, vararg perms: String) {
        val context = host.requireContext()
        if (hasPermissions(context, *perms)) {
            reportAllGranted(host, requestCode, perms)
            return
        }
        val ask = { host.requestPermissions(perms, requestCode) }
        if (perms.any { host.shouldShowRequestPermissionRationale(it) }) {
            showRationale(context, rationale, ask) { reportDenied(host, requestCode, perms) }
        } else {
            ask()
        }
    }

    /** Sorts a request's answers and tells every receiver that is a [PermissionCallbacks]. */
    @JvmStatic
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray, vararg receivers: Any) {
        val granted = ArrayList<String>()
        val denied = ArrayList<String>()
        for ((i, perm) in permissions.withIndex()) {
            if (grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED) granted.add(perm) else denied.add(perm)
        }
        for (receiver in receivers) {
            if (receiver !is PermissionCallbacks) continue
            if (granted.isNotEmpty()) receiver.onPermissionsGranted(requestCode, ArrayList(granted))
            if (denied.isNotEmpty()) receiver.onPermissionsDenied(requestCode, ArrayList(denied))
        }
    }

    /** True when some of [perms] was denied with "don't ask again": the system no longer asks, so no reason is to be shown. */
    @JvmStatic
    fun somePermissionPermanentlyDenied(host: Activity, perms: List<String>): Boolean =
            perms.any { !ActivityCompat.shouldShowRequestPermissionRationale(host, it) }

    @JvmStatic
    fun somePermissionPermanentlyDenied(host: Fragment, perms: List<String>): Boolean =
            perms.any { !host.shouldShowRequestPermissionRationale(it) }

    private fun reportAllGranted(receiver: Any, requestCode: Int, perms: Array<out String>) {
        onRequestPermissionsResult(requestCode, perms, IntArray(perms.size) { PackageManager.PERMISSION_GRANTED }, receiver)
    }

    private fun reportDenied(receiver: Any, requestCode: Int, perms: Array<out String>) {
        onRequestPermissionsResult(requestCode, perms, IntArray(perms.size) { PackageManager.PERMISSION_DENIED }, receiver)
    }

    private fun showRationale(context: Context, rationale: String, onOk: () -> Unit, onCancel: () -> Unit) {
        AlertDialog.Builder(context)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok) { _, _ -> onOk() }
                .setNegativeButton(android.R.string.cancel) { _, _ -> onCancel() }
                .show()
    }
}
