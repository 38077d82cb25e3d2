package com.example.jddapp.ui.screens

/**
 * A lambda function that returns null for any given item, used as a default
 * content type for items in a lazy list when no specific type is provided.
 */
object ItemsNullContentType : (Any?) -> Nothing? {
    /**
     * Returns null for any given item.
     *
     * @param item The item in the list.
     * @return null.
     */
    override fun invoke(item: Any?): Nothing? = null
}
