/*
 * Turns a key function that takes a list element into one that takes a list index.
 */
package com.example.jddapp.ui.screens

internal class AlianzaItemKeyLambda(private val key: Function1<Any?, Any>, private val items: List<Any?>) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
