package com.pelnenix.util.coroutines

import kotlinx.coroutines.CoroutineDispatcher

/**
 * The dispatchers the app's coroutines run on.
 */
object Dispatchers {
    /** The main (UI) thread. */
    val Main: CoroutineDispatcher
        get() = kotlinx.coroutines.Dispatchers.Main
}
