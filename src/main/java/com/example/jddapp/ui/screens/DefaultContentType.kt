/*
 * Returns null for every item, so all items share one content type.
 */
package com.example.jddapp.ui.screens

private object DefaultContentType : Function1<Any?, Nothing?> {
    override fun invoke(
it: Any?
): Nothing? {
        return null
    }
}
