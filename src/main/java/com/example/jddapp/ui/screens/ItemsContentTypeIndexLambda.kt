package com.example.jddapp.ui.screens

import kotlin.jvm.internal.Lambda

// Maps a list index to the content type of the item at that position.
class ItemsContentTypeIndexLambda(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : Lambda<Any?>(1), (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Index must be within items, or the lookup throws; unlike keys, results may be null.
        return contentType(items[index])
    }
}
