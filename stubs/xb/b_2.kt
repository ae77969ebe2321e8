/*
 * Stand-in for the UID2 SDK's identity request, under the names the code uses: a_2 is the email one.
 */
package xb

sealed class b_2 {
    class a_2(val email: String) : b_2()
}
