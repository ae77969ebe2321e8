/*
 * Stand-in for the UID2 SDK's exceptions, under the names the code uses: c_2, a request the
 * service refuses; j_2, the manager used before it is initialised.
 */
package wb

class c_2(message: String) : Exception(message)

class j_2 : Exception("UID2Manager is not initialised")
