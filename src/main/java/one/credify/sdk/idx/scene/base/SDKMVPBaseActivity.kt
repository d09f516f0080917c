package one.credify.sdk.idx.scene.base

import io.reactivex.disposables.CompositeDisposable
import one.credify.sdk.login.scenes.base.BaseContract
import one.credify.sdk.login.scenes.base.MVPBaseActivity

/**
 * The SDK's screens: the login MVP screen plus the work they start, disposed with the screen.
 */
abstract class SDKMVPBaseActivity<V : BaseContract.View, P : BaseContract.Presenter<V>> : MVPBaseActivity<V, P>() {

    /**
     * The id of the view that holds the screen's content; 0 when the screen has none.
     */
    abstract val container: Int

    protected val disposables = CompositeDisposable()

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }
}
