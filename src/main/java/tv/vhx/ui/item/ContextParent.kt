/*
 * Marker interface with no members; implementing it adds no behavior.
 */
package tv.vhx.ui.item

interface ContextParent
