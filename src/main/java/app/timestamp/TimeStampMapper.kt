/*
 * Builds a TimeStamp from the holder's token; a null token throws NullPointerException.
 */
package app.timestamp

import app.holder.ValueHolder

object TimeStampMapper {

    fun map(timeStampEntity: ValueHolder): TimeStamp {
        return TimeStamp(timeStampEntity.token!!)
    }
}
