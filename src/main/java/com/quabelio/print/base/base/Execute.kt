package com.quabelio.print.base.base

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Runs the call on an IO thread and hands its result to the observer on the main thread.
 */
fun <T : Any> Observable<T>.execute(observer: Observer<in T>) {
    subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(observer)
}

// Same JVM signature as the extension above, so it takes another JVM name.
@JvmName("executeObservable")
fun <T : Any> execute(observable: Observable<T>, observer: Observer<in T>) {
    observable.execute(observer)
}
