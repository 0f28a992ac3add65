// Stand-in for Cobblemon's event observables: keep subscribers by priority and call them when an event is posted.
package com.cobblemon.mod.common.api.reactive

import com.cobblemon.mod.common.api.Priority
import java.util.concurrent.CopyOnWriteArrayList

fun interface EventHandler<T> {
    fun handle(event: T)
}

/** Returned by [EventObservable.subscribe]; [unsubscribe] removes the handler. */
class ObservableSubscription<T> internal constructor(private val owner: EventObservable<T>, internal val priority: Priority, internal val handler: EventHandler<T>) {
    fun unsubscribe() { owner.remove(this) }
}

open class EventObservable<T> {
    private val subscriptions = CopyOnWriteArrayList<ObservableSubscription<T>>()

    fun subscribe(priority: Priority = Priority.NORMAL, handler: EventHandler<T>): ObservableSubscription<T> {
        val subscription = ObservableSubscription(this, priority, handler)
        // Kept sorted by priority, HIGHEST first; equal priorities keep subscription order.
        val index = subscriptions.indexOfFirst { it.priority.ordinal > priority.ordinal }
        if (index < 0) subscriptions.add(subscription) else subscriptions.add(index, subscription)
        return subscription
    }

    internal fun remove(subscription: ObservableSubscription<T>) { subscriptions.remove(subscription) }

    fun subscriberCount(): Int = subscriptions.size

    /** Calls every subscriber with [event], HIGHEST priority first, and returns the event. */
    open fun post(event: T): T {
        for (s in subscriptions) s.handler.handle(event)
        return event
    }
}

/** An observable of cancelable events: [postThen] says whether the event survived. */
class CancelableObservable<T : com.cobblemon.mod.common.api.events.Cancelable> : EventObservable<T>() {
    fun postThen(event: T, ifSucceeded: (T) -> Unit = {}, ifCanceled: (T) -> Unit = {}) {
        post(event)
        if (event.isCanceled) ifCanceled(event) else ifSucceeded(event)
    }
}
