package com.example.jddapp.ui.screens

import kotlin.jvm.internal.Lambda

// Default item mapping for lazy list items: always yields null.
object ItemsDefaultNullLambda : Lambda<Nothing?>(1), Function1<Any?, Nothing?> {
    /**
     * Ignores its argument, so every item gets the same null result.
     */
    override fun invoke(it: Any?): Nothing? = null
}
