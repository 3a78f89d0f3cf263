// Replacement for Firebase Remote Config (no registry here serves it). Its "server" is a properties
// file that stands for the console's values: stubs/remote_config.properties, or the file that the
// system property remoteconfig.server names. With no such file the fetch fails, as an offline one does.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import java.io.File
import java.io.IOException
import java.util.Properties

class FirebaseRemoteConfig private constructor() {
    private val active = Properties()

    fun fetchAndActivate(): Task<Boolean> {
        try {
            File(System.getProperty("remoteconfig.server", "stubs/remote_config.properties")).reader().use { active.load(it) }
        } catch (e: IOException) {
            // Offline: nothing is fetched and the defaults stand.
        }
        return Task()
    }

    fun getLong(key: String): Long = active.getProperty(key)?.toLong() ?: 0L

    companion object {
        /**
         * A new, empty instance each call, whereas Firebase returns one shared instance.
         */
        @JvmStatic
        fun getInstance() = FirebaseRemoteConfig()
    }
}
