package com.dalralia.layer.ui.screens

import com.dalralia.layer.model.ChannelItem

/**
 * Maps a LazyColumn index to the content type of the item at that index.
 */
class PlayerItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<ChannelItem>
) : (Int) -> Any? {
    /**
     * Rows whose content types match can reuse each other's composition when scrolled.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
