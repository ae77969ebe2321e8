/*
 * Stand-in for the UID2 SDK's identity states, under the names the code uses.
 */
package wb

sealed class l_2 {
    /** Established, with the identity's advertising token. */
    class a_2(private val token: String) : l_2() {
        fun a() = token
        override fun toString() = "Established"
    }

    /** Expired. */
    class b_2(private val token: String) : l_2() {
        fun a() = token
    }

    /** Loading. */
    object d : l_2()

    /** NoIdentity. */
    object e_2 : l_2()

    /** OptOut. */
    object f_2 : l_2()

    /** RefreshExpired. */
    object g_2 : l_2()

    /** Refreshed. */
    class h_2(private val token: String) : l_2() {
        fun a() = token
    }
}
