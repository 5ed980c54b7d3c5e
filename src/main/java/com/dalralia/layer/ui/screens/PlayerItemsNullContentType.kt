package com.dalralia.layer.ui.screens

/**
 * Default LazyColumn contentType: every item has a null content type.
 */
object PlayerItemsNullContentType : (Any?) -> Nothing? {
    /**
     * Returning null gives all rows one shared type, so any row may reuse another's composition.
     */
    override fun invoke(item: Any?): Nothing? = null
}
