package tv.vhx.interactors.logs

object ApiLoggingInteractor {

    fun isHttpError(path: String, code: Int): Boolean = code in 400..599
}
