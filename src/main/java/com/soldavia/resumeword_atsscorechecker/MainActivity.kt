/*
 * Sets up the app's Compose navigation: the activity's content is a NavHost that opens on the
 * splash route and maps the splash and start routes of NavigationItem to their screens.
 */
package com.soldavia.resumeword_atsscorechecker

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.soldavia.resumeword_atsscorechecker.screens.ResumeScreen
import com.soldavia.resumeword_atsscorechecker.screens.SplashScreen
import com.techtools.spendmate.navigation.NavigationItem

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            val navController = rememberNavController()
            NavHost(navController = navController, startDestination = NavigationItem.Splash.route) {
                composable(NavigationItem.Splash.route) { SplashScreen(navController) }
                // ResumeScreen gets no navController, so nothing on it navigates. Its view model
                // comes from the default viewModel() argument and is scoped to this destination.
                composable(NavigationItem.Start.route) { ResumeScreen() }
            }
        }
    }
}
