/*
 * Lists help links for the login flow. Forgot password opens LoginForgotPasswordActivity, while
 * FAQ, terms and policy each start LoginRulesActivity with their own RulesPage. The click handlers
 * are bound in onCreateView on the view returned by BaseFragment, and the !! throws if that view
 * is null.
 */
package io.lanrerel.driver.ui.fragment.login

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalretro.common.util.ViewUtil.findViewAndBindClick
import com.oga.driver.R
import io.lanrerel.driver.ui.activity.login.LoginForgotPasswordActivity
import io.lanrerel.driver.ui.activity.login.LoginRulesActivity
import io.lanrerel.driver.ui.fragment.BaseFragment

class LoginHelpFragment : BaseFragment() {

    /**
     * The title comes from resources, so getString throws if getTitle is called while the fragment
     * is not attached.
     */
    override fun getTitle(): String = getString(R.string.need_help)

    override fun getLayoutResId() = R.layout.fragment_login_help

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)!!

        // Starts the activity with a plain intent, while the rules pages below go through
        // LoginRulesActivity.start.
        findViewAndBindClick(view, R.id.forgot_password) {
            startActivity(Intent(activity, LoginForgotPasswordActivity::class.java))
        }

        // FAQ, terms and policy share one activity, with the content chosen by RulesPage.
        findViewAndBindClick(view, R.id.faq) {
            LoginRulesActivity.start(activity, LoginRulesActivity.RulesPage.FAQ)
        }

        findViewAndBindClick(view, R.id.tos) {
            LoginRulesActivity.start(activity, LoginRulesActivity.RulesPage.TOS)
        }

        findViewAndBindClick(view, R.id.policy) {
            LoginRulesActivity.start(activity, LoginRulesActivity.RulesPage.POLICY)

        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
