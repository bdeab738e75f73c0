/*
 * Converts team data between three shapes: the API TeamEntity, the presentation Team, and the
 * stored ClipRecord. fromEntity builds a Team directly, and fromEntityToModel writes the same
 * fields into a ClipRecord. In that record the logo's four sizes sit in a MatchResult whose four
 * slots each hold a Period, and fromModel reads them back into a Team. The private overloads
 * handle the nested parts, so the slot order must match in both directions: small, medium, big and
 * large go to first half, second half, overtime and penalties, and width, height and url go to
 * start time, end time and title.
 */
package com.syvonex.player.core.presentation.model.mapper

import com.syvonex.player.core.api.model.events.team.TeamEntity
import com.syvonex.player.core.presentation.model.team.ImgRes
import com.syvonex.player.core.presentation.model.team.Logo
import com.syvonex.player.core.presentation.model.team.Team
import data.realm.ClipRecord
import data.realm.MatchResult
import data.realm.Period

object TeamMapper {

    /**
     * Missing attributes give a null name, tenant and logo, while the id is copied as it is, null
     * included.
     */
    fun fromEntity(entity: TeamEntity): Team {
        return entity.let { data ->
            val attributes = data.attributes
            val id = data.id
            val name = attributes?.name
            val age = attributes?.tenant
            val imgResEntity = attributes?.images
            val logo = getLogo(imgResEntity)

            val model = Team(
                id = id,
                name = name,
                logo = logo,
                tenant = age
            )
            model
        }
    }

    /**
     * The id must not be null, because data.id!! throws NullPointerException otherwise. The name
     * goes to the name slot, tenant to the thumbnail-URL slot and the images to the scoreboard
     * slot.
     */
    fun fromEntityToModel(entity: TeamEntity): ClipRecord {
        return entity.let { data ->
            val attributes = data.attributes
            val model = ClipRecord()
            model.assignClipId(data.id!!)
            model.assignName(attributes?.name)
            model.assignThumbnailUrl(attributes?.tenant)
            model.assignScoreBoard(
                getLogoModel(
                    attributes?.
                        images
                )
            )

            model
        }
    }

    /**
     * Reverses fromEntityToModel slot by slot. For example, a record written from an entity with
     * tenant "x" yields a Team whose tenant is "x".
     */
    fun fromModel(model: ClipRecord): Team {
        return model.let {
            val id = it.readClipId()
            val name = it.readName()
            val tenant = it.readThumbnailUrl()
            val logo = getLogo(it.readScoreBoard())
            return@let Team(
                id = id,
                name = name,
                logo = logo,
                tenant = tenant
            )
        }
    }

    /**
     * A null record gives a null logo. Otherwise each of the four Periods becomes one logo size,
     * and a missing Period leaves only that size null.
     */
    private fun getLogo(logo: MatchResult?): Logo? {
        return logo?.let {
            Logo(
                small = getImgRes(logo.readFirstHalf()),
                medium = getImgRes(logo.readSecondHalf()),
                big = getImgRes(logo.readOvertime()),
                large = getImgRes(logo.readPenalties())
            )
        }
    }

    /**
     * Returns null when either the images or their logo is null. A size missing inside the logo
     * leaves only that size null.
     */
    private fun getLogo(img: TeamEntity.ImagesEntity?): Logo? {
        val logo = img?.logo?.let {
            Logo(
                small = getImgRes(it.small),
                medium = getImgRes(it.medium),
                big = getImgRes(it.big),
                large = getImgRes(it.large)
            )
        }
        return logo
    }


    private fun getImgRes(imgResEntity: TeamEntity.ImgResEntity?): ImgRes? {
        return imgResEntity?.let {
            ImgRes(
                width = it.width, height = it.height, url = it.url
            )
        }
    }

    /**
     * Mirrors getImgResModel: the Period's start and end time carry width and height, and its
     * title carries the url.
     */
    private fun getImgRes(imgResModel: Period?): ImgRes? {
        return imgResModel?.let {
            ImgRes(
                width = it.readStartTime(), height = it.readEndTime(), url = it.readTitle()
            )
        }
    }

    /**
     * Builds the stored counterpart of getLogo, returning null under the same conditions, so a
     * round trip keeps which sizes are present.
     */
    private fun getLogoModel(img: TeamEntity.ImagesEntity?): MatchResult? {
        val logo = img?.logo?.let { logo ->
            val model = MatchResult()
            model.assignFirstHalf(getImgResModel(logo.small))
            model.assignSecondHalf(getImgResModel(logo.medium))
            model.assignOvertime(getImgResModel(logo.big))
            model.assignPenalties(getImgResModel(logo.large))
            model
        }
        return logo
    }

    /**
     * A null entity gives no Period at all, which fromModel later reads back as a null size.
     */
    private fun getImgResModel(imgResEntity: TeamEntity.ImgResEntity?): Period? {
        return imgResEntity?.let {
            val model = Period()
            model.assignStartTime(it.width)
            model.assignEndTime(it.height)
            model.assignTitle(it.url)
            model
        }
    }

}
