package com.example.jddapp.ui.screens

/**
 * A lambda function that looks up and returns a key for an item in a list
 * based on its index. It is used to uniquely identify each item in a lazy list.
 *
 * @param index The index of the item in the list.
 * @return The key associated with the item at the specified index.
 */
class ItemsKeyLookup<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    /**
     * The index must lie within items, or the list access throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
