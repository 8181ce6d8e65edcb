/*
 * Renders one menu entry, an icon and a title inflated from view_item_menu, and reports taps on it
 * to listener together with the current MenuItem. Setting menuItem rebinds the views immediately.
 */
package io.lanrerel.driver.ui.view.menu

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.oga.driver.R
import io.lanrerel.driver.model.model.menu.MenuItem

open class MenuItemView : MenuRow {
	var listener: MenuItemListener? = null
	var menuItem: MenuItem? = null
		set(value) {
			field = value
			bindMenuItem()
		}
	/**
	 * lateinit works here because MenuRow's constructor calls initViews before this class finishes
	 * constructing. These fields have no initializer that would run afterwards and overwrite them.
	 */
	private lateinit var imageIcon: ImageView
	private lateinit var textTitle: TextView
	private lateinit var viewItem: View

	constructor(context: Context?) : this(context, null)

	constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

	constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

	override fun initViews() {
		View.inflate(context, R.layout.view_item_menu, this)
				.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

		imageIcon = findViewById(R.id.item_menu_icon)
		textTitle = findViewById(R.id.item_menu_text)
		viewItem = findViewById(R.id.item_menu)

		viewItem.setOnClickListener { listener?.onItemClick(menuItem) }
	}

	private fun bindMenuItem() {
		// A null item leaves the previous icon and title in place.
		menuItem?.let {
			imageIcon.setImageDrawable(it.getIconDrawable(context))
			textTitle.setText(it.getTitle(context))
			it.titleColor?.let { titleColorResId -> textTitle.setTextColor(titleColorResId) }
		}
	}

	interface MenuItemListener {
		fun onItemClick(menuItem: MenuItem?)
	}
}
