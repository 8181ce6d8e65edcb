/*
 * Shows the action panel for one passenger group and swaps its layout and controller when the
 * group's state changes. Setting passengerGroup calls refresh, which moves to the new state's
 * layout through an animated scene change. It then shows or hides the call and action buttons as
 * the delegate decides. The current JourneyActionController follows the view's window attachment.
 * notifyDelay and notifyAction forward events to the delegate together with the current group.
 */
package io.lanrerel.driver.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.zalretro.common.util.ViewUtil
import com.oga.driver.R
import com.transitionseverywhere.ChangeBounds
import com.transitionseverywhere.Scene
import com.transitionseverywhere.Transition
import com.transitionseverywhere.TransitionManager
import com.transitionseverywhere.TransitionSet
import io.lanrerel.driver.controller.journey.action.ArrivedActionsController
import io.lanrerel.driver.controller.journey.action.EnRouteActionController
import io.lanrerel.driver.controller.journey.action.IdleActionController
import io.lanrerel.driver.controller.journey.action.JourneyActionController
import io.lanrerel.driver.controller.journey.action.OnboardActionController
import io.lanrerel.driver.model.model.journey.JourneyPassengerGroup

class JourneyActionView : FrameLayout {

    /**
     * Receives the panel's events and decides button visibility; each callback gets the group that
     * is current when it fires, which may be null.
     */
    interface Delegate {
        fun onDelay(view: JourneyActionView, group: JourneyPassengerGroup?, delay: Long)
        fun isVisible(view: JourneyActionView, group: JourneyPassengerGroup?): Boolean
        fun onAction(view: JourneyActionView, group: JourneyPassengerGroup?)
    }

    /**
     * When the scene transition starts, points the current controller's rootView at the scene
     * root, which for scenes built in setState is this view.
     */
    private inner class SceneRootListener(private val scene: Scene) : Transition.TransitionListenerAdapter() {

        override fun onTransitionStart(transition: Transition?) {
            super.onTransitionStart(transition)
            bindSceneRoot(scene.sceneRoot)
        }
    }

    private var stateController: JourneyActionController? = null
    var passengerGroup: JourneyPassengerGroup? = null
        set(value) {
            field = value
            refresh()
        }
    private var state: JourneyPassengerGroup.PassengerGroupState? = null

    var delegate: Delegate? = null

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        stateController?.attach()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stateController?.detach()
    }

    private fun bindSceneRoot(scene: View) {
        stateController?.rootView = scene
    }

    private fun refresh() {
        passengerGroup?.let {
            setState(it.state)

            updateActionVisibility(it)
            updateCallVisibility(it)
        }
    }

    private fun setState(state: JourneyPassengerGroup.PassengerGroupState?) {
        // A null state, or one equal to the current one, keeps the existing layout and controller,
        // so repeated refreshes don't rebuild the view.
        if (state == this.state || state == null) {
            return
        }

        val view = inflateStateView(state)
        val scene = Scene(this, view)

        // The new controller is detached first and attached only after the old one is detached and
        // the scene is entered, so the old and new controllers are not attached together.
        val stateController = createStateController(state, view)
        stateController.detach()

        this.state = state
        this.stateController?.detach()
        this.stateController = stateController

        // TransitionManager.go replaces this view's children with the state layout and animates
        // bounds changes; SceneRootListener then hands the scene root to the new controller.
        TransitionManager.go(scene, createTransition(scene))

        this.stateController?.attach()
    }

    /**
     * Both buttons ask the same delegate method, so the call and action buttons are shown or
     * hidden together. Without a delegate both are hidden, and a layout lacking the button is left
     * alone.
     */
    private fun updateCallVisibility(group: JourneyPassengerGroup) {
        val visible = delegate?.isVisible(this, group) ?: false
        val button: ImageView? = findViewById(R.id.view_call)

        button?.apply {
            ViewUtil.setVisible(this, visible)
        }
    }

    private fun updateActionVisibility(group: JourneyPassengerGroup) {
        val visible = delegate?.isVisible(this, group) ?: false
        val button: TextView? = findViewById(R.id.button_action)

        button?.apply {
            ViewUtil.setVisible(this, visible)
        }
    }

    private fun createTransition(scene: Scene): Transition {
        return TransitionSet()
            .addTransition(ChangeBounds())
            .apply {
                setOrdering(TransitionSet.ORDERING_TOGETHER)
                addListener(SceneRootListener(scene))
            }
    }

    private fun inflateStateView(state: JourneyPassengerGroup.PassengerGroupState): View {
        // WAITING and ARRIVING share the waiting layout, and any state not listed falls back to
        // the completed layout; createStateController maps states the same way, so each controller
        // gets its matching layout.
        val layoutId = when (state) {
            JourneyPassengerGroup.PassengerGroupState.WAITING,
            JourneyPassengerGroup.PassengerGroupState.ARRIVING -> R.layout.view_action_waiting
            JourneyPassengerGroup.PassengerGroupState.DRIVER_ARRIVED -> R.layout.view_action_arrived
            JourneyPassengerGroup.PassengerGroupState.ON_BOARD -> R.layout.view_action_onboard
            else -> R.layout.view_action_completed
        }

        // Inflated with this view as parent for layout params but not attached; the Scene adds it
        // when entered.
        return LayoutInflater.from(context).inflate(layoutId, this, false)
    }

    private fun createStateController(state: JourneyPassengerGroup.PassengerGroupState, view: View): JourneyActionController {
        return when (state) {
            JourneyPassengerGroup.PassengerGroupState.WAITING,
            JourneyPassengerGroup.PassengerGroupState.ARRIVING -> EnRouteActionController(this, view)
            JourneyPassengerGroup.PassengerGroupState.DRIVER_ARRIVED -> ArrivedActionsController(this, view)
            JourneyPassengerGroup.PassengerGroupState.ON_BOARD -> OnboardActionController(this, view)
            else -> IdleActionController(this, view)
        }
    }

    /**
     * Both notify methods do nothing without a delegate.
     */
    fun notifyDelay(delay: Long) {
        delegate?.onDelay(this, passengerGroup, delay)
    }

    fun notifyAction() {
        delegate?.onAction(this, passengerGroup)
    }
}
