// Stand-in for the Gemini client's request and reply types that ResumeViewModel uses.
package com.google.ai.client.generativeai.type

import android.graphics.Bitmap

enum class HarmCategory { HARASSMENT, HATE_SPEECH, SEXUALLY_EXPLICIT, DANGEROUS_CONTENT }

/**
 * Gemini's BlockThreshold also has ONLY_HIGH and NONE; this stub has only MEDIUM_AND_ABOVE.
 */
enum class BlockThreshold { MEDIUM_AND_ABOVE }

class SafetySetting(val harmCategory: HarmCategory, val threshold: BlockThreshold)

class GenerationConfig {
    var temperature: Float? = null
    var topK: Int? = null
    var topP: Float? = null
    var maxOutputTokens: Int? = null
}

fun generationConfig(init: GenerationConfig.() -> Unit) = GenerationConfig().apply(init)

class Content {
    val parts = mutableListOf<Any>()

    fun image(image: Bitmap) = parts.add(image)

    fun text(text: String) = parts.add(text)
}

fun content(init: Content.() -> Unit) = Content().apply(init)

class GenerateContentResponse(val text: String?)
