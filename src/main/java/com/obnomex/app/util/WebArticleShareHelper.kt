package com.obnomex.app.util

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Makes public web links to articles of the article view through the share-token service: asks
 * [tokenUrl] for a token naming the article (POST, form fields issueId, rmId, timestamp and, when a
 * [privateKey] is set, signature = hex HMAC-SHA256 of "issueId:rmId:timestamp" under it), answered
 * by {"token": "..."}; the link is [shareArticleUrl] with "{token}" replaced by the token, or with
 * the token appended as the last path segment.
 */
class WebArticleShareHelper(
    private val tokenUrl: String,
    private val shareArticleUrl: String,
    private val privateKey: String
) {
    /** The link to the article [rmId] of issue [issueId]; an error when the service gives none. */
    suspend fun fetchShareUrl(issueId: String, rmId: String): Result<String> = withContext(Dispatchers.IO) {
        try {
            if (tokenUrl.isBlank() || shareArticleUrl.isBlank()) throw IOException("no share service set up")
            val timestamp = System.currentTimeMillis().toString()
            val form = StringBuilder("issueId=").append(encode(issueId)).append("&rmId=").append(encode(rmId))
                .append("&timestamp=").append(timestamp)
            if (privateKey.isNotEmpty()) form.append("&signature=").append(sign("$issueId:$rmId:$timestamp"))
            val token = JSONObject(post(form.toString())).optString("token")
            if (token.isEmpty()) throw IOException("no token in the answer")
            val link = if (shareArticleUrl.contains("{token}")) shareArticleUrl.replace("{token}", encode(token))
            else shareArticleUrl.trimEnd('/') + "/" + encode(token)
            Result.Success(link)
        } catch (e: Exception) {
            Result.Error(e)
        }
    }

    private fun post(form: String): String {
        val connection = URL(tokenUrl).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
            connection.outputStream.use { it.write(form.toByteArray()) }
            val code = connection.responseCode
            if (code != HttpURLConnection.HTTP_OK) throw IOException("share service answered $code")
            return connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
        } finally {
            connection.disconnect()
        }
    }

    private fun sign(text: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(privateKey.toByteArray(), "HmacSHA256"))
        return mac.doFinal(text.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    private fun encode(s: String) = URLEncoder.encode(s, "UTF-8")
}
