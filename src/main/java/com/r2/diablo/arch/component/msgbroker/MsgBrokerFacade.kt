/*
 * Keeps two maps shared by all threads, message routes and created controllers, and reads and
 * writes them only under the object's lock. Registration through init or update loads each listed
 * class without initialising it, records its message names and wires its notification names to a
 * wrapper. The controller itself is built on the first message or notification that reaches it.
 * Sending looks up the route, gets or creates the controller, then calls handleMessage or
 * handleMessageSync. Notifications are wired only when gundamx already has an environment, so
 * update must run after gundamx has started.
 */
package com.r2.diablo.arch.component.msgbroker

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.r2.diablo.arch.componnent.gundamx.core.FrameworkFacade
import com.r2.diablo.arch.componnent.gundamx.core.INotify
import com.r2.diablo.arch.componnent.gundamx.core.IResultListener
import com.r2.diablo.arch.componnent.gundamx.core.RegisterNotifications
import com.r2.diablo.arch.library.base.log.L

/**
 * Routes messages by name to the controller that declared them in [RegisterMessages], and gundamx
 * notifications to the controllers that declared them in [RegisterNotifications]. Controllers are
 * created on first use. Messages are handled on the main thread (posted there when sent from
 * another); sync messages on the caller's thread.
 */
object MsgBrokerFacade {

    private const val TAG = "MsgBroker: "

    /** Message name to controller class name. */
    private val messageRoutes = HashMap<String, String>()
    /**
     * Holds one instance per controller class for the life of the process; a failed creation
     * caches nothing, so the next message tries again.
     */
    private val controllers = HashMap<String, BaseController>()
    /**
     * Lazy, so a Handler on the main Looper is created only when a message is first sent from
     * another thread.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    fun init(modules: Array<IModuleManifest>?) {
        // Same as update, and it may be called again later with more modules.
        update(modules)
    }

    /** Registers the modules' controllers; a message another controller declared before now goes to the new one. */
    fun update(modules: Array<IModuleManifest>?) {
        // A null array, or a manifest with null controller IDs, registers nothing.
        modules?.forEach { module ->
            L.d(TAG + "module " + module.moduleInfo?.id)
            module.controllerIDs?.forEach { register(it) }
        }
    }

    private fun register(className: String) {
        // A missing class is logged and skipped, and the module's other controllers still
        // register.
        val clazz = try {
            // not initialised here: a controller's static state waits for its first use
            Class.forName(className, false, MsgBrokerFacade::class.java.classLoader)
        } catch (e: ClassNotFoundException) {
            L.e(TAG + "no controller " + className)
            return
        }
        // Every declared name now points at this class and replaces any earlier route: if A and
        // then B both declare "x", "x" goes to B.
        clazz.getAnnotation(RegisterMessages::class.java)?.value?.let { names ->
            synchronized(this) { names.forEach { messageRoutes[it] = className } }
        }
        // A class without the notification annotation stops here, after its messages are routed.
        val notifications = clazz.getAnnotation(RegisterNotifications::class.java)?.value ?: return
        val environment = FrameworkFacade.getInstance().environment
        // Skipped notifications are not retried. Running update again once gundamx has an
        // environment wires them and routes the same messages to the same class again.
        if (environment == null) {
            L.w(TAG + "gundamx not started, notifications of " + className + " not registered")
            return
        }
        // The wrapper creates the controller on the first notification; if creation fails, that
        // notification is dropped.
        val notify = INotify { notification -> controller(className)?.onNotify(notification) }
        notifications.forEach { environment.registerNotification(it, notify) }
    }

    /**
     * Gets or creates under the lock, so concurrent callers share one instance. onInit runs after
     * the lock is released, once, on the thread that created the controller.
     */
    private fun controller(className: String): BaseController? {
        var created: BaseController? = null
        val controller = synchronized(this) {
            controllers[className] ?: try {
                (Class.forName(className).getDeclaredConstructor().newInstance() as BaseController).also {
                    controllers[className] = it
                    created = it
                }
            } catch (e: Throwable) {
                L.e(TAG + "cannot create " + className)
                L.e(e)
                null
            }
        }
        created?.onInit()
        return controller
    }

    private fun route(messageId: String?): BaseController? {
        // A null or unknown id finds no route, because annotation names are never null, and the
        // message is dropped with a warning.
        val className = synchronized(this) { messageRoutes[messageId] }
        if (className == null) {
            L.w(TAG + "no controller for message " + messageId)
            return null
        }
        return controller(className)
    }

    fun sendMessage(messageId: String?) {
        sendMessageForResult(messageId, null, null)
    }

    fun sendMessage(messageId: String?, data: Bundle?) {
        sendMessageForResult(messageId, data, null)
    }

    fun sendMessageForResult(messageId: String?, data: Bundle?, listener: IResultListener?) {
        // A null Bundle is replaced by an empty one. When no controller is found, the listener is
        // never called.
        val handle = Runnable { route(messageId)?.handleMessage(messageId, data ?: Bundle(), listener) }
        // On the main thread the message is handled before this returns; from any other thread it
        // is posted and handled after whatever is already queued there.
        if (Looper.myLooper() == Looper.getMainLooper()) handle.run() else mainHandler.post(handle)
    }

    fun sendMessageSync(messageId: String?, data: Bundle?): Bundle? {
        // Runs on the caller's thread with no posting. Returns null both when no controller is
        // routed and when the handler has no answer.
        return route(messageId)?.handleMessageSync(messageId, data ?: Bundle())
    }
}
