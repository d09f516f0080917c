/*
 * Drives the social login and sign-up flows under Robolectric. LoginManager starts its Facebook
 * and LinkedIn screens from a host activity and routes the results forwarded to it back to a
 * callback. The account API's sign-ups start a create-account screen, which in turn starts a login
 * screen. Results travel back by hand: each screen's resultCode and resultIntent are fed into its
 * starter with receiveResult. The `events` list records every callback in order, and sign-up
 * outcomes are read from a TestObserver subscribed before the screen is built.
 */
package one.credify.sdk

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import com.facebook.AccessToken
import com.facebook.FacebookActivity
import com.facebook.FacebookSdk
import com.facebook.login.LoginResult
import io.reactivex.Single
import io.reactivex.observers.TestObserver
import one.credify.sdk.core.model.Entity
import one.credify.sdk.core.model.Source
import one.credify.sdk.idx.R
import one.credify.sdk.idx.scene.facebook.CreateAccountViaFacebookActivity
import one.credify.sdk.idx.scene.linkedIn.CreateAccountViaLinkedInActivity
import one.credify.sdk.login.LoginManager
import one.credify.sdk.login.scenes.facebook.LoginFacebookActivity
import one.credify.sdk.login.scenes.linkedIn.LoginLinkedInActivity
import one.credify.sdk.login.utils.Constant.ACCESS_TOKEN_RESULT
import one.credify.sdk.login.utils.Constant.ERROR_RESULT
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SocialLoginTest : SdkTestBase() {
    /** A host screen that forwards its results to LoginManager, as the README tells hosts to. */
    class Host : Activity() {
        /**
         * Forwarding every result is what lets LoginManager see the results of requests it started
         * from this activity; without it none of the callbacks in the first test would fire.
         */
        public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) =
            LoginManager.getInstance().onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Lazy, so the activity is built on first use inside a test. Every flow below starts from this
     * one host, and its shadow's queue of started activities is how the next screen is found.
     */
    private val host by lazy { Robolectric.buildActivity(Host::class.java).setup().get() }
    /**
     * Each callback appends one line here, so assertions compare the whole ordered list, and a
     * missing, repeated or misrouted callback changes it.
     */
    private val events = mutableListOf<String>()
    private val callback = object : LoginManager.LoginResultCallback {
        override fun onSuccess(accessToken: String) { events += "token $accessToken" }
        override fun onCancel() { events += "cancel" }
        override fun onError(ex: Exception) { events += "error ${ex.message}" }
    }

    /** Subscribes to a sign-up Single and opens the screen it started. */
    private fun <A : Activity> signUp(start: () -> Single<Entity>, screen: Class<A>): Pair<A, TestObserver<Entity>> {
        // The observer is in place before the screen exists, so nothing the screen reports can be
        // missed. The screen is rebuilt from the intent the host started, so it runs with the same
        // extras.
        val outcome = start().test()
        return Robolectric.buildActivity(screen, shadowOf(host).nextStartedActivity).setup().get() to outcome
    }

    /** The entity or the error that reached the subscriber. */
    private fun TestObserver<Entity>.result(): Any {
        // Waits, through awaitMain, until the observer has either completed or failed.
        awaitMain { isTerminated }
        // A Single ends with one value or one error. single() throws when there is no error, so an
        // outcome that never arrived fails the test here.
        return values().singleOrNull() ?: errors().single()
    }

    /**
     * Both login screens are started for a result from the host. A result under a request code
     * owned by neither reaches no callback. Each request's result then reaches the callback once:
     * OK with a token gives onSuccess, cancel without an error extra gives onCancel, and cancel
     * with an ERROR_RESULT extra gives onError with its message.
     */
    @Test
    fun loginManagerStartsTheScreensAndRoutesTheForwardedResults() {
        val login = LoginManager.getInstance()
        login.loginFacebook(host, "fb-app", callback)
        val facebook = shadowOf(host).nextStartedActivityForResult
        assertEquals(LoginFacebookActivity::class.java.name, facebook.intent.component?.className)
        login.loginLinkedIn(host, "li-client", "li-secret", "https://host.test/cb", callback)
        val linkedIn = shadowOf(host).nextStartedActivityForResult
        assertEquals(LoginLinkedInActivity::class.java.name, linkedIn.intent.component?.className)

        // The request code is the sum of the two real codes and is meant to belong to neither
        // login; the empty events list shows such a result is ignored.
        host.onActivityResult(facebook.requestCode + linkedIn.requestCode, Activity.RESULT_OK,
            Intent().putExtra(ACCESS_TOKEN_RESULT, "other"))
        assertEquals(listOf<String>(), events)
        shadowOf(host).receiveResult(facebook.intent, Activity.RESULT_OK, Intent().putExtra(ACCESS_TOKEN_RESULT, "fb-token"))
        shadowOf(host).receiveResult(linkedIn.intent, Activity.RESULT_CANCELED, Intent())
        // Each callback is used once.
        shadowOf(host).receiveResult(linkedIn.intent, Activity.RESULT_OK, Intent().putExtra(ACCESS_TOKEN_RESULT, "late"))
        // A second LinkedIn login registers the callback again. Its cancel carries an ERROR_RESULT
        // extra, so it ends in onError rather than onCancel.
        login.loginLinkedIn(host, "li-client", "li-secret", "https://host.test/cb", callback)
        shadowOf(host).receiveResult(linkedIn.intent, Activity.RESULT_CANCELED,
            Intent().putExtra(ERROR_RESULT, Exception("denied")))
        // Three entries, not four: the late LinkedIn token sent after the first cancel produced
        // nothing.
        assertEquals(listOf("token fb-token", "cancel", "error denied"), events)
    }

    @Test
    fun facebookSignUpCreatesTheAccountFromTheLoginToken() {
        val (create, outcome) = signUp({ sdk.accountApi.createAccountViaFacebook(host, "fb-app") },
            CreateAccountViaFacebookActivity::class.java)
        val started = shadowOf(create).nextStartedActivityForResult
        // The login screen is built from the intent the create screen started, so it receives the
        // app id that was passed to the sign-up.
        val screen = Robolectric.buildActivity(LoginFacebookActivity::class.java, started.intent).setup()
        // The Facebook SDK was set up with the app id and its login screen started.
        awaitMain { shadowOf(screen.get()).peekNextStartedActivity()?.component?.className == FacebookActivity::class.java.name }
        assertEquals("fb-app", FacebookSdk.getApplicationId())
        // Recreated while that login is open, the screen starts no second one.
        shadowOf(screen.get()).nextStartedActivity
        // recreate() runs the destroy-and-rebuild path of a configuration change. The queue was
        // drained just above, so any activity seen next was started by the recreated screen.
        val login = screen.recreate().get()
        assertNotEquals(FacebookActivity::class.java.name, shadowOf(login).nextStartedActivity?.component?.className)

        // Calls the screen's success handler directly with a login result whose token is fb-token.
        // The granted permission set holds email and the declined set is empty.
        login.onSuccess(LoginResult(AccessToken("fb-token", "fb-app", "fb-user", null, null, null, null, null, null, null),
            setOf("email"), setOf()))
        // Passes the login screen's result up to the create screen, which creates the account and
        // ends the subscriber's Single.
        shadowOf(create).receiveResult(started.intent, shadowOf(login).resultCode, shadowOf(login).resultIntent)
        val entity = outcome.result() as Entity
        assertTrue(entity.identities.any { it.source == Source.FACEBOOK })
        // The server got the login's token and the signing key that the SDK kept.
        val sent = JSONObject(server.lastBody("/v1/accounts/provider")!!)
        assertEquals("fb-token", sent.getString("accessToken"))
        assertEquals(sdk.accountApi.signingKey?.publicKeyAsPKSC8, sent.getString("signingPublicKey"))
        // The entity LiveData is awaited rather than read at once, because it may update after the
        // Single has emitted.
        awaitMain { sdk.entityLiveData.value?.id == entity.id }
        // The create screen finishes itself once the account exists.
        assertTrue(create.isFinishing)

        // An empty app id fails the Single with this message, and no login screen has to be
        // driven.
        val (_, empty) = signUp({ sdk.accountApi.createAccountViaFacebook(host, "") },
            CreateAccountViaFacebookActivity::class.java)
        assertEquals("Application Id is required", (empty.result() as Throwable).message)

        // A third run in which the login screen's cancel travels up; the create screen turns it
        // into an error on the Single.
        val (again, cancelled) = signUp({ sdk.accountApi.createAccountViaFacebook(host, "fb-app") },
            CreateAccountViaFacebookActivity::class.java)
        val next = shadowOf(again).nextStartedActivityForResult
        val cancel = Robolectric.buildActivity(LoginFacebookActivity::class.java, next.intent).setup().get()
        cancel.onCancel()
        shadowOf(again).receiveResult(next.intent, shadowOf(cancel).resultCode, shadowOf(cancel).resultIntent)
        assertEquals("User cancel the process", (cancelled.result() as Throwable).message)
    }

    @Test
    fun linkedInSignUpChecksTheRedirectAndCreatesTheAccountFromTheToken() {
        val redirect = "https://host.test/cb"
        val (create, outcome) = signUp({ sdk.accountApi.createAccountViaLinkedIn(host, "li-client", "li-secret", redirect) },
            CreateAccountViaLinkedInActivity::class.java)
        val started = shadowOf(create).nextStartedActivityForResult

        // Opens a login screen, feeds it the redirect made from its state, and returns its result.
        fun login(query: (String) -> String): Pair<LoginLinkedInActivity, Intent?> {
            // Each call builds a fresh login screen from the same started intent. The state token
            // is read back from the URL that screen's WebView loaded rather than assumed.
            val screen = Robolectric.buildActivity(LoginLinkedInActivity::class.java, started.intent).setup().get()
            val web = screen.findViewById<WebView>(R.id.wvWebView)
            val authorization = Uri.parse(shadowOf(web).lastLoadedUrl)
            assertEquals("li-client", authorization.getQueryParameter("client_id"))
            assertEquals(redirect, authorization.getQueryParameter("redirect_uri"))
            val client = shadowOf(web).webViewClient as LoginLinkedInActivity.LinkedInWebViewClient
            // Passing the redirect to the client's shouldOverrideUrlLoading stands in for the
            // WebView following it. True means the client caught the redirect instead of letting
            // the page load.
            assertTrue(client.shouldOverrideUrlLoading(web, "$redirect?" + query(authorization.getQueryParameter("state")!!)))
            return screen to shadowOf(screen).resultIntent
        }
        // The message of the Exception that the screen put under ERROR_RESULT.
        fun failure(query: (String) -> String) =
            (login(query).second?.getSerializableExtra(ERROR_RESULT) as Exception).message

        // A changed state and a missing state both fail the state check. With a matching state, an
        // error parameter comes through as the message, and a redirect with neither error nor code
        // gives Authorization not received.
        assertEquals("State token doesn't match", failure { "state=${it}x&code=c" })
        assertEquals("State token doesn't match", failure { "code=c" })
        assertEquals("user_cancelled_login", failure { "state=$it&error=user_cancelled_login" })
        assertEquals("Authorization not received", failure { "state=$it" })

        // The code exchange goes to linkedin.com, which is out of reach here.
        val (exchange, _) = login { "state=$it&code=the-code" }
        // The code exchange is asynchronous, so the test waits for the screen to finish and then
        // checks that it failed with RESULT_CANCELED.
        awaitMain { exchange.isFinishing }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(exchange).resultCode)
        val failed = shadowOf(exchange).resultIntent.getSerializableExtra(ERROR_RESULT) as Exception
        // The failure is carried to the create screen, and the Single fails with the same message.
        shadowOf(create).receiveResult(started.intent, shadowOf(exchange).resultCode, shadowOf(exchange).resultIntent)
        assertEquals(failed.message, (outcome.result() as Exception).message)

        // The last run skips the login screen: an OK result with a token goes straight to the
        // create screen, which sends it as accessToken to /v1/accounts/provider.
        val (again, created) = signUp({ sdk.accountApi.createAccountViaLinkedIn(host, "li-client", "li-secret", redirect) },
            CreateAccountViaLinkedInActivity::class.java)
        val next = shadowOf(again).nextStartedActivityForResult
        shadowOf(again).receiveResult(next.intent, Activity.RESULT_OK, Intent().putExtra(ACCESS_TOKEN_RESULT, "li-token"))
        val entity = created.result() as Entity
        assertTrue(entity.identities.any { it.source == Source.LINKEDIN })
        assertEquals("li-token", JSONObject(server.lastBody("/v1/accounts/provider")!!).getString("accessToken"))
        awaitMain { sdk.entityLiveData.value?.id == entity.id }
    }
}
