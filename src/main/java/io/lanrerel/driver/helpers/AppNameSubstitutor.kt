/*
 * Replaces the ${app_name} placeholder with the app_name string resource, whether the text is a
 * raw string, a string resource or a TextView's current text. All three entry points funnel into
 * replaceAppName.
 */
package io.lanrerel.driver.helpers

import android.content.Context
import android.widget.TextView
import com.oga.driver.R

object AppNameSubstitutor {

    fun replaceAppName(context: Context?, text: String?): String? {
        var replacedText = text

        if (context != null) {
            val appName: String? = context.getString(R.string.app_name)

            if (appName != null) {
                // Matching ignores case, so ${APP_NAME} is also replaced, and null text stays
                // null.
                replacedText = replacedText?.replace("\${app_name}", appName, true)
            }
        }

        return replacedText
    }

    fun replaceAppNameInView(view: TextView?) {
        if (view != null) {
            view.text = replaceAppName(view.context, view.text.toString())
        }
    }

    fun replaceAppNameFromResource(context: Context?, resId: Int): String? =
            if (context != null) replaceAppName(context, context.getString(resId)) else ""
}
