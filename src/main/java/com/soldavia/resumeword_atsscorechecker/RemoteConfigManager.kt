package com.soldavia.resumeword_atsscorechecker

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class RemoteConfigManager(private val activity: Activity) {
    private val remoteConfig = FirebaseRemoteConfig.getInstance()

    /**
     * Passing the activity scopes the listener to it, so Firebase drops the listener if the
     * activity stops first.
     */
    fun fetchAndActivate(onComplete: () -> Unit) {
        // Called whether the fetch succeeded or not: offline, the defaults stand.
        remoteConfig.fetchAndActivate().addOnCompleteListener(activity) { onComplete() }
    }

    fun checkForUpdates(currentVersionCode: Int, onComplete: () -> Unit) {
        // If latest_version_code was never fetched, getLong gives 0 and no build is blocked; with
        // 7, a build at 6 is blocked and one at 7 passes.
        if (currentVersionCode < remoteConfig.getLong("latest_version_code")) {
            // onComplete is not called, so the app cannot be used until it is updated.
            AlertDialog.Builder(activity)
                .setTitle("Update required")
                .setMessage("Please update the app to continue.")
                .setCancelable(false)
                .setPositiveButton("Update") { _, _ ->
                    activity.startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName))
                    )
                }
                .show()
        } else {
            onComplete()
        }
    }
}
