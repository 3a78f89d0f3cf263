/*
 * Holds the Compose state for a resume-scoring screen. A bitmap is sent to a generative model
 * together with a fixed report prompt, and the reply is cleaned into a small line-based markdown
 * subset before it is published as responseText. The isLoading and hasResults flags gate the UI
 * around each request. Only this ViewModel writes the private mutable backing states, and readers
 * get read-only State views of them.
 */
package com.soldavia.resumeword_atsscorechecker

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.ai.client.generativeai.GenerativeModel
import com.google.ai.client.generativeai.type.BlockThreshold
import com.google.ai.client.generativeai.type.HarmCategory
import com.google.ai.client.generativeai.type.SafetySetting
import com.google.ai.client.generativeai.type.content
import com.google.ai.client.generativeai.type.generationConfig
import kotlinx.coroutines.launch

class ResumeViewModel : ViewModel() {
    /**
     * The initial prompt message, which resetAnalysis writes back word for word.
     */
    private val _responseText: MutableState<String> = mutableStateOf("Upload your resume image or PDF to check the score")
    val responseText: State<String> = _responseText

    private val _isLoading = mutableStateOf(false)
    val isLoading: State<Boolean> = _isLoading

    private val _hasResults = mutableStateOf(false)
    val hasResults: State<Boolean> = _hasResults

    /**
     * Sampling is capped at 1000 output tokens, and each of the four harm categories blocks
     * content rated medium or above.
     */
    private val model = GenerativeModel(
        modelName = "gemini-1.5-flash-001",
        apiKey = "YOUR_API_KEY",
        generationConfig = generationConfig {
            temperature = 0.7f
            topK = 32
            topP = 1f
            maxOutputTokens = 1000
        },
        safetySettings = listOf(
            SafetySetting(HarmCategory.HARASSMENT, BlockThreshold.MEDIUM_AND_ABOVE),
            SafetySetting(HarmCategory.HATE_SPEECH, BlockThreshold.MEDIUM_AND_ABOVE),
            SafetySetting(HarmCategory.SEXUALLY_EXPLICIT, BlockThreshold.MEDIUM_AND_ABOVE),
            SafetySetting(HarmCategory.DANGEROUS_CONTENT, BlockThreshold.MEDIUM_AND_ABOVE)
        )
    )

    /**
     * Both flags change synchronously, before the coroutine starts, so observers see the loading
     * state and lose any earlier results right away.
     */
    fun analyzeResume(bitmap: Bitmap) {
        _isLoading.value = true
        _hasResults.value = false

        viewModelScope.launch {
            try {
                _responseText.value = "Analyzing your resume..."

                // generateContent suspends inside viewModelScope, and the image part is sent ahead
                // of the text prompt.
                val response = model.generateContent(
                    content {
                        image(bitmap)
                        text("Analyze this resume and provide a structured report in the following format:\n\n# ATS SCORE: [0-100]/100\n\n## Contact Information\n[Evaluation of completeness and format]\n\n## Professional Summary\n[Analysis of effectiveness and relevance]\n\n## Work Experience\n[Assessment of impact statements, quantifiable achievements, and action verbs]\n\n## Skills Assessment\n[Analysis of technical skills, soft skills, and ATS keywords]\n\n## Education & Certifications\n[Evaluation of presentation and relevance]\n\n## Overall Formatting\n[Assessment of readability, consistency, and visual appeal]\n\n## Top 3 Improvement Areas\n- [Improvement 1]\n- [Improvement 2]\n- [Improvement 3]\n   \nIMPORTANT: This is a resume document. Format your response with proper markdown headings and structure for better readability. Be specific and actionable in your feedback.")
                    }
                )

                // A null reply text falls back to a fixed message, which still passes through
                // processResponse.
                val processedText = processResponse(response.text ?: "Unable to analyze resume")
                _responseText.value = processedText
                _hasResults.value = true
            } catch (e: Exception) {
                // hasResults stays false here because it was cleared before launch, so the error
                // shows as plain text.
                _responseText.value = "Error: ${e.message}"
            } finally {
                // Runs on both success and failure, so loading never stays on after a request
                // ends.
                _isLoading.value = false
            }
        }
    }

    /**
     * Each header and bullet is first forced onto its own line and then filtered. For example, "#
     * ATS SCORE: 85/100" becomes "## ATS SCORE: 85/100" and is kept untouched, while "- **Add
     * metrics**" becomes "- Add metrics".
     */
    private fun processResponse(text: String): String {
        // First, ensure proper spacing around headers and items
        val processedText = text
            .replace("# ATS SCORE:", "## ATS SCORE:")
            .replace("##", "\n##")
            .replace("- ", "\n- ")

        // Now process each line carefully
        val lines = processedText.split("\n")
        // Every line passes through one of these branches, so markdown characters such as '*', '#',
        // '[' and ']' are dropped everywhere except the kept "## " prefix and the ATS score line.
        val processedLines = lines.map { line ->
            when {
                // Keep ATS SCORE line untouched
                line.contains("ATS SCORE") -> line
                // Keep headers with just text (no hashtags)
                line.startsWith("## ") -> "## " + line.removePrefix("## ").filter {
                    // This whitelist is shared by all three branches, and '-' in it is a literal
                    // character, not a range.
                    it.isLetterOrDigit() || it.isWhitespace() || it in ".,:;()/&%-'+"
                }
                // Keep bullet points with just text (no markdown)
                line.startsWith("- ") -> "- " + line.removePrefix("- ").filter {
                    it.isLetterOrDigit() || it.isWhitespace() || it in ".,:;()/&%-'+"
                }
                // Clean up any other stray characters
                else -> line.filter {
                    it.isLetterOrDigit() || it.isWhitespace() || it in ".,:;()/&%-'+"
                }
            }
        }

        // Join lines back together
        return processedLines.joinToString("\n")
    }

    /**
     * isLoading is left alone, so a request still in flight will later overwrite the text and set
     * hasResults.
     */
    fun resetAnalysis() {
        _responseText.value = "Upload your resume image or PDF to check the score"
        _hasResults.value = false
    }
}
