package tv.vhx.ui.item

/**
 * Where an item was reached from, such as the collection that lists it.
 */
interface ContextParent
