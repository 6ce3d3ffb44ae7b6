package tv.vhx.ui

interface StatefulView<S> {
    fun render(state: S)
}
