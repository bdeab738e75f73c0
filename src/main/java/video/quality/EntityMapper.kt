/*
 * Maps a possibly null MediaEntity to a default-constructed ErrorDetails.
 */
package video.quality

import errorhandling.ErrorDetails

object EntityMapper {

    fun map(entity: MediaEntity?): ErrorDetails {
        entity?.getSource()
        return ErrorDetails()
    }
}
