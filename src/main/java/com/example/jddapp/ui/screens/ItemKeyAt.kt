/*
 * Adapts a per-item key function to an index lookup over the list.
 */
package com.example.jddapp.ui.screens

private class ItemKeyAt(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>
) : Function1<Int, Any> {
    override fun invoke(
index: Int
): Any {
        return key.invoke(items.get(index))
    }
}
