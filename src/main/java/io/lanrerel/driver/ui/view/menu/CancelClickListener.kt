/*
 * A shared stateless dialog button listener that cancels the dialog it was clicked in.
 */
package io.lanrerel.driver.ui.view.menu

import android.content.DialogInterface

internal object CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
