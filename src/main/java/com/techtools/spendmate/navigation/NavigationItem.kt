/*
 * Names the splash and start navigation routes.
 */
package com.techtools.spendmate.navigation

sealed class NavigationItem(val route: String) {
    object Splash : NavigationItem("splash")
    object Start : NavigationItem("start")
}
