package one.credify.sdk.login.scenes.base

import android.app.Dialog
import android.os.Bundle
import androidx.annotation.CallSuper
import one.credify.sdk.idx.R

abstract class MVPBaseActivity<V: BaseContract.View, P: BaseContract.Presenter<V> > : BaseLoginActivity(),
    BaseContract.View {

    // It will be initialized at onCreate
    private lateinit var mDialog: Dialog

    /**
     * Must give the same presenter on every read, because onCreate and onDestroy each read it
     * separately.
     */
    abstract val mPresenter: P

    abstract val mView: V

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Create a dialog
        createDialog()

        // Attach the view to the presenter
        mPresenter.onAttach(mView)
    }

    @CallSuper
    override fun onDestroy() {
        super.onDestroy()

        // Detach the view from the presenter
        mPresenter.onDetach()
    }

    // -------------------------------------------------------------------------------------------
    // MARK: - BaseContract View
    // -------------------------------------------------------------------------------------------

    override fun showProgressBar() {
        // Works only after onCreate has run createDialog. mDialog is lateinit, so an earlier call
        // throws.
        mDialog.show()
    }

    override fun dismissProgressBar() {
        mDialog.dismiss()
    }

    override fun goBack() {
        finish()
    }

    // -------------------------------------------------------------------------------------------
    // MARK: - Privates
    // -------------------------------------------------------------------------------------------

    private fun createDialog(){

        mDialog = Dialog(this)

        mDialog.setContentView(R.layout.credify_sdk_login_dialog_loading)
        // Back presses and outside taps cannot close it. Only dismissProgressBar does.
        mDialog.setCancelable(false)

        // Removes the default window background behind the loading layout.
        mDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
    }
}
