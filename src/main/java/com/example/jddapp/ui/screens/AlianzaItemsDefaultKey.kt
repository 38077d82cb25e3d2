/*
 * Default key function that ignores its element and always returns null.
 */
package com.example.jddapp.ui.screens

internal object AlianzaItemsDefaultKey : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
