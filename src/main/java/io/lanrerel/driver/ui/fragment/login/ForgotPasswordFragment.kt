/*
 * Shows forgot-password help with a single call button. One phone string from resources is both
 * dialed on tap through ActivityNavigator and shown as the button's label, with a call icon from
 * IconTinter placed at its start.
 */
package io.lanrerel.driver.ui.fragment.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalretro.common.util.ViewUtil.findViewAndBindClick
import com.oga.driver.R
import io.lanrerel.driver.helpers.ActivityNavigator
import io.lanrerel.driver.helpers.IconTinter
import io.lanrerel.driver.ui.fragment.BaseFragment

class ForgotPasswordFragment : BaseFragment() {

    override fun getTitle(): String = getString(R.string.help_forgot_password)

    override fun getLayoutResId() = R.layout.fragment_login_forgot_password

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The !! throws if the base class returns no view; the button lookup below needs it.
        val view = super.onCreateView(inflater, container, savedInstanceState)!!

        val phone = getString(R.string.forgot_password_call_phone)
        // The cast throws ClassCastException if this id resolves to a view that is not a TextView.
        val callButton = findViewAndBindClick(view, R.id.phone_number) { ActivityNavigator.dialNumber(this, phone) }
 as TextView
        callButton.setCompoundDrawablesWithIntrinsicBounds(IconTinter.loadIcon(R.drawable.vector_help_call), null, null, null)
        callButton.text = phone

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
