/*
 * Holds a player timestamp value as a Long.
 */
package app.timestamp

data class TimeStamp(val playerTimeStamp:Long)
