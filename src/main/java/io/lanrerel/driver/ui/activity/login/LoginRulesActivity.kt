/*
 * Opens one RulesPage in a WebContentFragment. start stores the page's title and URL string
 * resource ids as int extras. createMainFragment reads them back and resolves the URL resource to
 * text before handing both to the fragment builder.
 */
package io.lanrerel.driver.ui.activity.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.zalretro.common.view.fragment.ContentFragment
import com.zalretro.common.view.content.WebContentFragment
import com.oga.driver.R

class LoginRulesActivity : BaseLoginActivity() {
    companion object RulesLauncher {
        fun start(context: Context, content: RulesPage) {
            context.startActivity(Intent(context, LoginRulesActivity::class.java).apply {
                // Resource ids, not text, are passed, so the activity resolves them itself.
                putExtra("title", content.titleRes)
                putExtra("url", content.urlRes)
            })
        }
    }

    override fun createMainFragment(bundle: Bundle?): ContentFragment {
        val builder = WebContentFragment.Builder().apply {
            // Missing extras fall back to generic_unknown for the title and to the FAQ URL, so an
            // intent without extras opens the FAQ address under an unknown title.
            setTitleId(intent.getIntExtra("title", R.string.generic_unknown))
            setUrl(getString(intent.getIntExtra("url", R.string.url_faq)))
        }

        return WebContentFragment().apply {
            configure(builder)
        }
    }

    enum class RulesPage (val titleRes: Int, val urlRes: Int) {
        FAQ(R.string.help_faq, R.string.url_faq),
        TOS(R.string.menu_legal_terms_splyt, R.string.url_tos),
        POLICY(R.string.help_policy, R.string.url_policy);
    }
}
