/*
 * Builds image URLs by prefixing a path with the static server URL from the application config,
 * optionally after a dimension segment.
 */
package io.lanrerel.driver.helpers

import io.lanrerel.driver.model.dao.ApplicationConfigDAO
import io.lanrerel.driver.model.model.Dimensions

object ImageUrlBuilder {

    fun buildImageUrl(path: String?, dimensions: Dimensions?): String {
        if (path != null) {
            val dimensionString = dimensions?.dimensionString ?: ""

            return buildUrl(String.format("%s/%s", dimensionString, path))
        }
        // A null path yields an empty string rather than a bare server URL.
        return ""
    }

    fun buildUrl(path: String): String {
        return String.format("%s/%s", getStaticServerUrl(), path)
    }

    fun getStaticServerUrl(): String? {
        val staticServer = ApplicationConfigDAO.applicationConfig.staticServer

        return staticServer?.url
    }
}
