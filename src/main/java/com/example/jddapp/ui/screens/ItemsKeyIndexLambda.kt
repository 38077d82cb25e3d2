package com.example.jddapp.ui.screens

import kotlin.jvm.internal.Lambda

// Maps a list index to the key of the item at that position.
class ItemsKeyIndexLambda(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : Lambda<Any?>(1), (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Index must be within items, or the lookup throws; keys are non-null.
        return key(items[index])
    }
}
