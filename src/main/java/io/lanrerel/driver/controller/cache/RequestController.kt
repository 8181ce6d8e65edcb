/*
 * Base for loaders that send an ApiRequest and show progress on the calling activity while it
 * runs. deliver sends through the WebSocketManager listener when one is set, otherwise through the
 * NetworkService instance, and then attachView records this controller in a static map keyed by
 * context. So each activity has at most one progress owner, and only that owner hides progress in
 * detachView.
 */
package io.lanrerel.driver.controller.cache

import android.content.Context
import com.zalretro.common.util.shared.Debouncer
import com.zalretro.common.view.base.BaseActivity
import com.zalretro.network.WebSocketManager
import com.zalretro.network.callback.ResponseData
import com.zalretro.network.message.ApiRequest
import io.lanrerel.driver.Logger
import io.lanrerel.driver.controller.network.BaseNetworkRequest
import io.lanrerel.driver.controller.network.NetworkService
import kotlin.LazyThreadSafetyMode

abstract class RequestController<Q : BaseNetworkRequest<*, *, *>, R : ResponseData>(val context: Context?) {

    class Binding(val view: BaseActivity?, val owner: RequestController<*, *>)

    companion object {

        private val _requestCache: HashMap<Context, RequestController.Binding> = hashMapOf()

        private fun getCache(): HashMap<Context, RequestController.Binding> { return _requestCache }
    }

    private var request: ApiRequest<*, *, *>? = null
    private val debounceCallback: Debouncer.Callback<RequestController<*, *>> = object : Debouncer.Callback<RequestController<*, *>> {
        override fun accept(arg: RequestController<*, *>) {
            Logger.logInfo("Debounce callback - [$arg]")
            deliver(request)
        }
    }
    private val debouncer: Debouncer<RequestController<*, *>> by lazy(LazyThreadSafetyMode.NONE) { Debouncer(debounceCallback, 300) }
    private var listener: WebSocketManager? = null

    var isDone = false
    protected open val isSuppressed: Boolean = false
    /**
     * The debounce callback reads this field when it runs, so it sends the most recently submitted
     * request.
     */
    protected fun submit(request: ApiRequest<*, *, *>) {
        this.request = request
        debouncer.post(this)
    }
    protected fun deliver(request: ApiRequest<*, *, *>?) {
        if (request == null) return
        listener?.also { it.sendRequest(request) }
            ?: NetworkService.getInstance()?.also { it.send(request) }

        if (!isSuppressed && !isDone) attachView()
    }
    protected fun attachView() {
        // Skips when another controller already holds this context, or when the context is not a
        // BaseActivity that is still running.
        if (getCache()[context] == null && context != null && context is BaseActivity && !context.isFinishing) {
            getCache()[context] = Binding(context, this)
            context.showProgress()
        }
    }
    protected fun detachView() {
        val binding = getCache()[context]
        // A binding owned by another controller is left alone, so its progress stays shown.
        if (binding == null || binding.owner != this) return
        binding.view?.hideProgress()
        getCache().remove(context)
    }
}
