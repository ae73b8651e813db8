package com.telvinor.android.repositories.service

import java.net.URL
import java.net.URLConnection
import okhttp3.HttpUrl
import okhttp3.Interceptor

/**
 * The one setting that points every server the app calls at another host: the system property
 * "telvinor.server" (e.g. http://127.0.0.1:8080). Requests keep their path and query; the host
 * they were meant for travels in the "X-Original-Host" header. Unset, the app's own URLs stay.
 */
object ServerSetting {

    const val PROPERTY = "telvinor.server"
    const val ORIGINAL_HOST_HEADER = "X-Original-Host"

    @JvmStatic
    val server: HttpUrl?
        get() = System.getProperty(PROPERTY)?.let { HttpUrl.parse(it) }

    @JvmStatic
    fun rewrite(url: HttpUrl): HttpUrl {
        val target = server ?: return url
        return url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build()
    }

    /** The address a web page at url is loaded from: on the other host when the setting is on. */
    @JvmStatic
    fun rewrite(url: String): String = HttpUrl.parse(url)?.let { rewrite(it).toString() } ?: url

    /** The headers a web page at url is loaded with: the meant host when the setting is on. */
    @JvmStatic
    fun headers(url: String): Map<String, String> {
        val original = HttpUrl.parse(url)
        return if (server == null || original == null) emptyMap() else mapOf(ORIGINAL_HOST_HEADER to original.host())
    }

    /**
     * Opens a connection to url the way the interceptor sends a request: to the other host, with
     * the meant host in the header, when the setting is on.
     */
    @JvmStatic
    fun openConnection(url: URL): URLConnection {
        val original = HttpUrl.parse(url.toString()) ?: return url.openConnection()
        if (server == null) return url.openConnection()
        return rewrite(original).url().openConnection().apply {
            setRequestProperty(ORIGINAL_HOST_HEADER, original.host())
        }
    }

    @JvmStatic
    val interceptor = Interceptor { chain ->
        val request = chain.request()
        if (server == null) {
            chain.proceed(request)
        } else {
            chain.proceed(request.newBuilder()
                .url(rewrite(request.url()))
                .header(ORIGINAL_HOST_HEADER, request.url().host())
                .build())
        }
    }
}
