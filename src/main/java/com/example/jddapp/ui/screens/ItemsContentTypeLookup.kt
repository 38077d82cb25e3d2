package com.example.jddapp.ui.screens

/**
 * A lambda function that returns the content type for an item in a list based on its index.
 * This is used to optimize the display of different item types in a lazy list.
 *
 * @param index The index of the item in the list.
 * @return The content type associated with the item at the specified index.
 */
class ItemsContentTypeLookup<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    /**
     * A null from contentType is returned unchanged, leaving that item without a specific content
     * type.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
