/*
 * Adapts a per-item content-type function to an index lookup by reading the item at that index.
 */
package com.example.jddapp.ui.screens

private class ContentTypeAt(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(
index: Int
): Any? {
        return contentType.invoke(items.get(index))
    }
}
