// Stand-in for the Play services Task that Firebase Remote Config returns (no registry here serves
// it): an already finished task that hands itself to its listener.
package com.google.android.gms.tasks

import android.app.Activity

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}

class Task<T> {
    /**
     * The listener runs at once here, while Play services calls it when done.
     */
    fun addOnCompleteListener(activity: Activity, listener: OnCompleteListener<T>): Task<T> {
        listener.onComplete(this)
        return this
    }
}
