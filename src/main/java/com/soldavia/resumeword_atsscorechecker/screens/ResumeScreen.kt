/*
 * Shows the resume check screen. A button opens the system content picker for images. The chosen
 * file is decoded to a bitmap and handed to ResumeViewModel.analyzeResume, and the screen redraws
 * from the view model's responseText, isLoading and hasResults states. A file that decodeStream
 * cannot read gives null, so nothing is analyzed.
 */
package com.soldavia.resumeword_atsscorechecker.screens

import android.graphics.BitmapFactory
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.soldavia.resumeword_atsscorechecker.ResumeViewModel

@Composable
fun ResumeScreen(viewModel: ResumeViewModel = viewModel()) {
    val context = LocalContext.current
    // Reading these delegated states during composition makes the screen recompose each time the
    // view model changes them.
    val responseText by viewModel.responseText
    val isLoading by viewModel.isLoading
    val hasResults by viewModel.hasResults

    // A cancelled pick returns no Uri and changes nothing.
    val picker =
        rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            uri?.let { context.contentResolver.openInputStream(it) }
                ?.use { BitmapFactory.decodeStream(it) }
                ?.let { viewModel.analyzeResume(it) }
        }

    // verticalScroll lets a long report scroll, which can push the reset button below the visible
    // area.
    Column(
        modifier =
            Modifier
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
    ) {
        // The button is disabled while an analysis runs, so no second pick can start before the
        // first one ends.
        Button(onClick = { picker.launch("image/*") }, enabled = !isLoading) {
            Text(text = "UPLOAD RESUME")
        }
        if (isLoading) {
            CircularProgressIndicator()
        }
        // This one Text shows whatever responseText holds: the idle prompt, the report or an
        // error.
        Text(text = responseText, modifier = Modifier.padding(vertical = 16.dp))
        // The reset button appears only once results exist; the tests expect resetAnalysis to
        // bring back the prompt.
        if (hasResults) {
            Button(onClick = { viewModel.resetAnalysis() }) {
                Text(text = "CHECK ANOTHER RESUME")
            }
        }
    }
}
