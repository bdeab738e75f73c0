/*
 * Converts club data between three shapes: server API entities, app Club objects and Competitor
 * records. Server pages become Club lists wrapped in a MappedResponse together with pagination
 * links. User attributes become Competitor lists for followed clubs and for admin clubs, and Club
 * and Competitor convert in both directions. Every method is static and keeps no state.
 */
package com.syvonex.player.core.presentation.model.mapper;

import com.syvonex.player.core.api.model.clubs.ClubEntity;
import com.syvonex.player.core.api.model.clubs.GetClubsEntity;
import com.syvonex.player.core.api.model.user.UserEntity;
import com.syvonex.player.core.presentation.model.Club;
import com.syvonex.player.core.presentation.model.ClubLocation;
import com.syvonex.player.core.presentation.model.ClubStatus;
import com.syvonex.player.core.presentation.model.MappedResponse;
import com.syvonex.player.core.presentation.model.PaginationLinks;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.model.Competitor;

public class ClubMapper {
    /**
     * Null input gives an empty list; otherwise each Competitor goes through fromModel, and the
     * input order is kept.
     */
    public static List<Club> fromClubModelToClub(List<Competitor> modelList) {
        List<Club> clubList = new ArrayList<>();
        if (modelList != null) {
            for (Competitor model : modelList) {
                clubList.add(fromModel(model));
            }
        }
        return clubList;
    }

    /**
     * Flattens several server pages into one Club list, and every club gets the same status. Each
     * page's data is iterated without a null check, so every page must carry a data list.
     */
    public static MappedResponse<List<Club>> convertFromEntity(List<GetClubsEntity> entities, ClubStatus status) {
        List<Club> clubs = new LinkedList<>();
        PaginationLinks paginationLinks = null;
        if (entities != null) {
            // Stays null for an empty entities list, which skips the pagination lookup below.
            GetClubsEntity entity = null;
            for (GetClubsEntity clubsEntity : entities) {
                entity = clubsEntity;
                for (ClubEntity singleEntity : clubsEntity.getData()) {
                    Club club = ClubMapper.fromServerApi(singleEntity, status);
                    clubs.add(club);
                }
            }
            // pagination is taken from the last page
            if (entity != null) {
                if (entity.getLinks() != null) {
                    if (entity.getLinks().getPagination() != null) {
                        paginationLinks = new PaginationLinks(entity.getLinks().getPagination().getNext(), entity.getLinks().getPagination().getPrev());
                    }
                }
            }
        }
        // Falls back to an empty PaginationLinks rather than null, so callers can read next and
        // prev directly. For example, an empty entities list gives no clubs and links (null,
        // null).
        return new MappedResponse<>(clubs, paginationLinks == null ? new PaginationLinks(null, null) : paginationLinks);
    }

    /**
     * Copies the id, description, name, logo and location from the entity and applies the caller's
     * status. The entity's attributes must be non-null, or this throws.
     */
    public static Club fromServerApi(ClubEntity clubEntity, ClubStatus status) {
        Club resultClub = new Club();
        resultClub.setClubID(clubEntity.getId());
        ClubEntity.AttributesEntity attributes = clubEntity.getAttributes();
        resultClub.setDescription(attributes.getDescription());
        resultClub.setName(clubEntity.getAttributes().getName());
        resultClub.setStatus(status);
        resultClub.setLogoUrl(attributes.getLogo());
        // The location goes through the private overload, which returns an empty ClubLocation when
        // the entity has no location.
        resultClub.setLocation(fromServerApi(attributes.getLocationEntity()));
        return resultClub;
    }

    private static ClubLocation fromServerApi(ClubEntity.AttributesEntity.LocationEntity entity) {
        ClubLocation location = new ClubLocation();
        if (entity != null) {
            location.setId(entity.getId());
            location.setName(entity.getName());
            location.setLatitude(entity.getLat());
            location.setLongitude(entity.getLng());
            location.setPlaceId(entity.getPlaceId());
        }
        return location;
    }


    /**
     * Builds a Club from the stored id, name and parsed status string, with a null description,
     * and then copies the logo URL.
     */
    public static Club fromModel(Competitor model) {
        Club club = new Club(model.getClubId(), model.getName(), null, ClubStatus.fromString(model.getStatus()));
        club.setLogoUrl(model.getLogoUrl());

        return club;
    }

    /**
     * Maps every followed club in the attributes to a Competitor; getClubs is expected to be
     * non-null here.
     */
    public static List<Competitor> fromServerApi(UserEntity.AttributesEntity entity) {
        List<Competitor> list = new ArrayList<>();
        for (UserEntity.AttributesEntity.ClubsEntity clubsEntity : entity.getClubs()) {
            list.add(fromServerApi(clubsEntity));
        }
        return list;
    }

    public static Competitor fromServerApi(UserEntity.AttributesEntity.ClubsEntity clubsEntity) {
        return new Competitor(clubsEntity.getName(), clubsEntity.getId(), clubsEntity.getStatus());
    }

    /**
     * Reverse of fromModel: the status enum becomes its string, the key comes from
     * Competitor.keyFor on the club id, and the logo is copied. The club's status must be
     * non-null.
     */
    public static Competitor fromData(Club club) {
        Competitor competitor = new Competitor(club.getName(), club.getClubID(), club.getStatus().toString());
        competitor.setKey(Competitor.keyFor(club.getClubID()));
        competitor.setLogoUrl(club.getLogoUrl());
        return competitor;
    }

    /**
     * Admin clubs are optional: a missing admin block or a missing club list gives an empty list.
     */
    public static List<Competitor> fromServerApiAdmin(UserEntity.AttributesEntity entity) {
        List<Competitor> list = new ArrayList<>();
        if (entity.getAdmin() != null &&
                entity.getAdmin().getClubs() != null) {
            for (UserEntity.AttributesEntity.AdminEntity.ClubsEntity clubsEntity : entity.getAdmin().getClubs()) {
                // A null status is stored as an empty string, so these Competitors never carry a
                // null status.
                list.add(
                        new Competitor(clubsEntity.getName(), clubsEntity.getId(), (clubsEntity.getStatus() == null ? "" : clubsEntity.getStatus()))
                );
            }
        }

        return list;
    }

    /**
     * Single-page variant that tolerates a null entity or null data, and reads pagination from
     * this one page.
     */
    public static MappedResponse<List<Club>> convertFromEntity(GetClubsEntity entity, ClubStatus status) {
        List<Club> clubs = new LinkedList<>();
        PaginationLinks paginationLinks = null;
        if (entity != null) {
            if (entity.getData() != null) {
                for (ClubEntity singleEntity : entity.getData()) {
                    Club club = ClubMapper.fromServerApi(singleEntity, status);
                    clubs.add(club);
                }
            }

            if (entity.getLinks() != null && entity.getLinks().getPagination() != null) {
                paginationLinks = new PaginationLinks(entity.getLinks().getPagination().getNext(), entity.getLinks().getPagination().getPrev());
            }
        }
        return new MappedResponse<>(clubs, paginationLinks == null ? new PaginationLinks(null, null) : paginationLinks);
    }
}
