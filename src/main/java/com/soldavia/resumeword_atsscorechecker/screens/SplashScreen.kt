/*
 * Shows a full-screen background image with a pulsing START button, and meanwhile runs a remote
 * update check against the installed version code. On first composition a LaunchedEffect fetches
 * and activates remote config, then passes the version code to checkForUpdates. Only that method's
 * callback sets the updateCheckComplete flag. The button reads the flag on every click, so taps
 * before the check finishes do nothing and later taps navigate to the Start route.
 */
package com.soldavia.resumeword_atsscorechecker.screens

import android.app.Activity
import android.os.Build
import androidx.compose.animation.animateColor
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.soldavia.resumeword_atsscorechecker.R
import com.soldavia.resumeword_atsscorechecker.RemoteConfigManager
import com.techtools.spendmate.navigation.NavigationItem

@Composable
fun SplashScreen(navController: NavController) {
    val context = LocalContext.current
    val activity = context as Activity
    // Remembered so the flag survives recomposition. Only the update-check callback below ever
    // sets it to true.
    val updateCheckComplete = remember { mutableStateOf(false) }
    val infiniteTransition = rememberInfiniteTransition()

    // Moves linearly from the first color to the second over 2000 ms, then reverses, repeating
    // forever. The animated value feeds the button's container color.
    val buttonColor by infiniteTransition.animateColor(
        initialValue = Color(0xFFFF4444),
        targetValue = Color(0xFFFF8888),
        animationSpec =
            infiniteRepeatable(
                animation = tween(2000, easing = LinearEasing),
                repeatMode = RepeatMode.Reverse,
            ),
    )

    // Computed once and kept across recompositions. On API 28 and later the long version code is
    // narrowed to Int, while older releases read the deprecated versionCode. If the lookup throws,
    // 6 is used instead.
    val currentVersionCode =
        remember {
            try {
                val packageInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    packageInfo.longVersionCode.toInt()
                } else {
                    @Suppress("DEPRECATION")
                    packageInfo.versionCode
                }
            } catch (e: Exception) {
                6
            }
        }

    val remote =
        remember {
            // Remembering keeps a single manager instance across recompositions, so the effect
            // below always works with the same object.
            RemoteConfigManager(activity)
        }

    // The constant key makes this effect run once when the screen enters composition;
    // recomposition does not restart it. The nesting fixes the order: activation finishes before
    // the update check starts.
    LaunchedEffect(true) {
        remote.fetchAndActivate {
            remote.checkForUpdates(currentVersionCode) {
                updateCheckComplete.value = true
            }
        }
    }
    // UI Layout
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Background Image
        Image(
            painter = painterResource(id = R.drawable.resumeword),
            contentDescription = "Resume Word Background",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )

        // Box for the button positioned at the bottom center
        Box(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(16.dp),
            contentAlignment = Alignment.BottomCenter,
        ) {
            Button(
                onClick = {
                    // Navigation is only allowed once the update check has finished
                    if (updateCheckComplete.value) {
                        // Every tap made after the flag is set calls navigate again, and this
                        // screen does not pop itself from the back stack.
                        navController.navigate(NavigationItem.Start.route)
                    }
                },
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .height(70.dp)
                        .padding(bottom = 15.dp),
                colors =
                    ButtonDefaults.buttonColors(
                        containerColor = buttonColor,
                    ),
            ) {
                Text(text = "START", color = Color.White, fontSize = 18.sp)
            }
        }
    }
}
