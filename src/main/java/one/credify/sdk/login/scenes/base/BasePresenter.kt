/*
 * Keeps the attached view between onAttach and onDetach; outside that window mView is null.
 */
package one.credify.sdk.login.scenes.base

abstract class BasePresenter<V : BaseContract.View> : BaseContract.Presenter<V> {

    protected var mView: V? = null

    override fun onAttach(view: V) {
        mView = view
    }

    override fun onDetach() {
        mView = null
    }
}
