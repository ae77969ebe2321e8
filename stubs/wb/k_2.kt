/*
 * Stand-in for the UID2 SDK's manager and its identity service, under the names the code uses:
 * p.d(context) initialises it, p.a() gives the manager, I() its state, D() the current
 * advertising token, and C(request, ...) generates an identity from an email request.
 */
package wb

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.security.MessageDigest
import java.util.Base64

class k_2 private constructor() {

    /** The result of C. */
    sealed class c_2 {
        /** Success, with the new identity's advertising token. */
        class b_2(val token: String) : c_2() {
            override fun toString() = "Success(token=$token)"
        }
    }

    private val state = MutableStateFlow<l_2>(l_2.e_2)

    fun I(): StateFlow<l_2> = state

    fun D(): String? = (state.value as? l_2.a_2)?.a()

    /** Generates the identity of the request's email; one that is no address throws c_2. */
    fun C(request: xb.b_2, subscriptionId: String, publicKey: String, onResult: (c_2) -> Unit) {
        // subscriptionId and publicKey are ignored and the token is a local hash; the real manager
        // requests the identity from the UID2 service.
        val email = (request as xb.b_2.a_2).email.trim().lowercase()
        if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) {
            throw wb.c_2("not an email address: ${request.email}")
        }
        val digest = MessageDigest.getInstance("SHA-256").digest(email.toByteArray())
        val token = "A4AAA" + Base64.getUrlEncoder().withoutPadding().encodeToString(digest)
        state.value = l_2.a_2(token)
        onResult(c_2.b_2(token))
    }

    companion object p {
        private var manager: k_2? = null

        fun e(): Boolean = manager != null

        fun d(context: Context) {
            manager = k_2()
        }

        fun a(): k_2 = manager ?: throw j_2()
    }
}
