package com.dalralia.layer.ui.screens

import com.dalralia.layer.model.ChannelItem

/**
 * Maps a LazyColumn index to the key of the item at that index.
 */
class PlayerItemsKey(
    private val key: (Any?) -> Any,
    private val items: List<ChannelItem>
) : (Int) -> Any {
    /**
     * Throws on an index outside items; keys must be unique across the list.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
