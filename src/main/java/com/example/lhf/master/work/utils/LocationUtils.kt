package com.example.lhf.master.work.utils

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager

/**
 * Location through the platform LocationManager.
 */
object LocationUtils {

    /**
     * True when GPS or network location is switched on.
     */
    fun isOpen(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        return gps || network
    }

    /**
     * The last known position as "longitude,latitude", or "" when there is none. GPS is tried
     * first, then the other enabled providers. The caller has checked the location permission.
     */
    @SuppressLint("MissingPermission")
    fun getLngAndLat(context: Context): String {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers = locationManager.getProviders(true).sortedBy { if (it == LocationManager.GPS_PROVIDER) 0 else 1 }
        var location: Location? = null
        for (provider in providers) {
            location = try {
                locationManager.getLastKnownLocation(provider)
            } catch (e: SecurityException) {
                null
            }
            if (location != null) {
                break
            }
        }
        return if (location == null) "" else "${location.longitude},${location.latitude}"
    }
}
