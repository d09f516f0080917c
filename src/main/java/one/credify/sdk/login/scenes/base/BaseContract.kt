package one.credify.sdk.login.scenes.base

/**
 * Holds the View and Presenter contracts that the login screens share.
 */
class BaseContract {

    interface View {

        fun showProgressBar()

        fun dismissProgressBar()

        fun goBack()
    }

    /**
     * All method on this will be run in the UI thread (main thread)
     */
    interface Presenter<V: View> {

        fun onAttach(view: V)

        fun onDetach()
    }
}
