// Stand-in for the Gemini client (no registry here serves it, and no AI service can be had). It
// encodes each image part as the client does before sending, then answers with text built from the
// request: the image's size and the prompt's own report lines.
package com.google.ai.client.generativeai

import android.graphics.Bitmap
import android.util.Base64
import com.google.ai.client.generativeai.type.Content
import com.google.ai.client.generativeai.type.GenerateContentResponse
import com.google.ai.client.generativeai.type.GenerationConfig
import com.google.ai.client.generativeai.type.SafetySetting
import java.io.ByteArrayOutputStream

/**
 * The constructor arguments are ignored here, whereas the real client uses them.
 */
class GenerativeModel(
    modelName: String,
    apiKey: String,
    generationConfig: GenerationConfig?,
    safetySettings: List<SafetySetting>?,
) {
    suspend fun generateContent(vararg prompt: Content): GenerateContentResponse {
        val parts = prompt.flatMap { it.parts }
        val sizes = parts.filterIsInstance<Bitmap>().map { bitmap ->
            val jpeg = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
            val sent = Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP).length
            "Image ${bitmap.width}x${bitmap.height} as JPEG at 80%, $sent Base64-encoded characters sent" to sent
        }
        val report = parts.filterIsInstance<String>().flatMap { it.lines() }
            .filter { it.startsWith("#") || it.startsWith("- ") || it.startsWith("[") }
            .joinToString("\n").replace("[0-100]", "${sizes.sumOf { it.second } % 101}")
        return GenerateContentResponse(sizes.joinToString("") { it.first + "\n" } + report)
    }
}
