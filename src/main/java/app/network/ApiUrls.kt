/*
 * Contract for supplying the base API URL and the project identifier that requests send.
 */
package app.network

interface ApiUrls {
    val apiUrl: String
    val projectId: String
}
