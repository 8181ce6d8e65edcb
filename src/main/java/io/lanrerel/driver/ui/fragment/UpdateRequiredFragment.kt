/*
 * Shows a screen with an info message and one action button that calls ActivityNavigator.openStore
 * with the host activity. In initViews, after the base setup, the button is looked up and bound,
 * and then the message and button texts both pass through AppNameSubstitutor. The title is an
 * empty string.
 */
package io.lanrerel.driver.ui.fragment

import android.os.Bundle
import android.view.View
import com.oga.driver.R
import io.lanrerel.driver.helpers.ActivityNavigator
import io.lanrerel.driver.helpers.AppNameSubstitutor

class UpdateRequiredFragment : BaseFragment() {

    private var actionButton: View? = null

    override fun getTitle() = ""

    override fun getLayoutResId() = R.layout.fragment_update_required

    override fun initViews(savedInstanceState: Bundle?) {
        super.initViews(savedInstanceState)

        actionButton = rootView.findViewById<View>(R.id.button_action)

        actionButton?.setOnClickListener { ActivityNavigator.openStore(activity) }

        AppNameSubstitutor.replaceAppNameInView(findView(R.id.text_force_update_info_message))
        AppNameSubstitutor.replaceAppNameInView(findView(R.id.button_action))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
