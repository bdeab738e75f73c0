/*
 * Converts event media, meaning logos and pre-roll links for cut clip, live, download and VOD. It
 * maps between the API entity, the app's Event.Media model and the stored MediaRealm, LogosRealm
 * and ShareEventModel objects. The two server converters choose logo URLs through processLogo and
 * copy the pre-roll links. The two local converters copy the four fields of each part across one
 * to one. Each converter returns a media object with both parts attached, even for null input, and
 * missing data simply leaves fields unset.
 */
package com.syvonex.player.core.presentation.model.mapper;

import com.syvonex.player.core.api.model.events.EventEntity;
import com.syvonex.player.core.presentation.model.Event;

import app.model.LogosRealm;
import app.model.MediaRealm;
import app.model.ShareEventModel;

public class MediaMapper {

    // prefers the Android-specific logo, falls back to the original one
    private static String processLogo(EventEntity.AttributesEntity.LogoData logoData) {
        // getUrls must be non-null, which the callers check first. When there is no Android entry,
        // the original entry must exist, or this throws.
        EventEntity.AttributesEntity.LogoParameters logoParams = logoData.getUrls().getAndroid();
        return (logoParams != null) ? logoParams.getUrl() : logoData.getUrls().getOriginal().getUrl();
    }

    /**
     * Event.Media to stored form: the four logo fields go to LogosRealm and the four pre-roll
     * fields go to ShareEventModel, field by field.
     */
    public static MediaRealm fromLocal(Event.Media model) {
        MediaRealm media = new MediaRealm();
        LogosRealm logos = new LogosRealm();
        ShareEventModel shares = new ShareEventModel();

        if (model != null) {
            Event.Media.Logos modelLogos = model.getLogos();
            if (modelLogos != null) {
                logos.setCutClip(modelLogos.getCutClip());
                logos.setLive(modelLogos.getLive());
                logos.setDownload(modelLogos.getDownload());
                logos.setVod(modelLogos.getVod());
            }

            Event.Media.PreRolls modelPreRolls = model.getPreRolls();
            if (modelPreRolls != null) {
                shares.setCutClip(modelPreRolls.getCutClip());
                shares.setLive(modelPreRolls.getLive());
                shares.setDownload(modelPreRolls.getDownload());
                shares.setVod(modelPreRolls.getVod());
            }
        }

        // Both parts are attached even when the model was null, giving empty logo and pre-roll
        // objects instead of null ones.
        media.setLogos(logos);
        media.setPreRolls(shares);

        return media;
    }

    /**
     * API entity to stored form. Each logo is taken only when both its data and its URL set exist,
     * so a partly filled logo block still maps the rest.
     */
    public static MediaRealm fromServerApi(EventEntity.AttributesEntity.MediaEntity entity) {
        MediaRealm media = new MediaRealm();
        LogosRealm logos = new LogosRealm();
        ShareEventModel shares = new ShareEventModel();

        if (entity != null) {
            EventEntity.AttributesEntity.LogoEntity logosEntity = entity.getLogos();

            if (logosEntity != null) {
                EventEntity.AttributesEntity.LogoData logoEntity = logosEntity.getCutClip();
                if (logoEntity != null && logoEntity.getUrls() != null) {
                    logos.setCutClip(processLogo(logoEntity));
                }

                // A single VOD URL is written to both the VOD and the download slots, so those two
                // slots always match after this mapping.
                logoEntity = logosEntity.getVod();
                if (logoEntity != null && logoEntity.getUrls() != null) {
                    String url = processLogo(logoEntity);
                    logos.setVod(url);
                    logos.setDownload(url);
                }

                logoEntity = logosEntity.getLive();
                if (logoEntity != null && logoEntity.getUrls() != null) {
                    logos.setLive(processLogo(logoEntity));
                }
            }

            // Pre-rolls are plain links, not logo data, and each of the four is copied only when
            // its entity is present.
            EventEntity.AttributesEntity.MediaEntity.PreRollsEntity preRollsEntity = entity.getPreRolls();
            if (preRollsEntity != null) {
                EventEntity.AttributesEntity.MediaEntity.CutClip cutClipEntity = preRollsEntity.getCutClip();
                if (cutClipEntity != null) {
                    shares.setCutClip(cutClipEntity.getLink());
                }

                EventEntity.AttributesEntity.MediaEntity.Live liveEntity = preRollsEntity.getLive();
                if (liveEntity != null) {
                    shares.setLive(liveEntity.getLink());
                }

                EventEntity.AttributesEntity.MediaEntity.Download downloadEntity = preRollsEntity.getDownload();
                if (downloadEntity != null) {
                    shares.setDownload(downloadEntity.getLink());
                }

                EventEntity.AttributesEntity.MediaEntity.Vod vodEntity = preRollsEntity.getVod();
                if (vodEntity != null) {
                    shares.setVod(vodEntity.getLink());
                }
            }
        }

        media.setLogos(logos);
        media.setPreRolls(shares);

        return media;
    }
    /**
     * Stored form back to Event.Media, the inverse of fromLocal. A null model, or a null part,
     * gives empty Logos and PreRolls.
     */
    public static Event.Media fromModel(MediaRealm model) {
        Event.Media media = new Event.Media();
        Event.Media.Logos logos = new Event.Media.Logos();
        Event.Media.PreRolls preRolls = new Event.Media.PreRolls();

        if (model != null) {
            LogosRealm modelLogos = model.getLogos();
            if (modelLogos != null) {
                logos.setCutClip(modelLogos.getCutClip());
                logos.setLive(modelLogos.getLive());
                logos.setDownload(modelLogos.getDownload());
                logos.setVod(modelLogos.getVod());
            }

            ShareEventModel modelPreRolls = model.getPreRolls();
            if (modelPreRolls != null) {
                preRolls.setCutClip(modelPreRolls.getCutClip());
                preRolls.setLive(modelPreRolls.getLive());
                preRolls.setDownload(modelPreRolls.getDownload());
                preRolls.setVod(modelPreRolls.getVod());
            }
        }

        media.setLogos(logos);
        media.setPreRolls(preRolls);

        return media;
    }

    /**
     * Applies the same selection rules as fromServerApi, including VOD doubling as download, but
     * fills Event.Media directly. Keep the two methods in step when changing those rules.
     */
    public static Event.Media fromServerApiToLocal(EventEntity.AttributesEntity.MediaEntity mediaEntity) {
        Event.Media media = new Event.Media();
        Event.Media.Logos logos = new Event.Media.Logos();
        Event.Media.PreRolls preRolls = new Event.Media.PreRolls();
        if (mediaEntity != null) {
            EventEntity.AttributesEntity.LogoEntity logosEntity = mediaEntity.getLogos();
            if (logosEntity != null) {
                EventEntity.AttributesEntity.LogoData logoEntity = logosEntity.getCutClip();
                if (logoEntity != null && logoEntity.getUrls() != null) {
                    logos.setCutClip(processLogo(logoEntity));
                }

                logoEntity = logosEntity.getVod();
                if (logoEntity != null && logoEntity.getUrls() != null) {
                    String url = processLogo(logoEntity);
                    logos.setVod(url);
                    logos.setDownload(url);
                }

                logoEntity = logosEntity.getLive();
                if (logoEntity != null && logoEntity.getUrls() != null) {
                    logos.setLive(processLogo(logoEntity));
                }
            }

            EventEntity.AttributesEntity.MediaEntity.PreRollsEntity preRollsEntity = mediaEntity.getPreRolls();
            if (preRollsEntity != null) {
                EventEntity.AttributesEntity.MediaEntity.CutClip cutClipEntity = preRollsEntity.getCutClip();
                if (cutClipEntity != null) {
                    preRolls.setCutClip(cutClipEntity.getLink());
                }

                EventEntity.AttributesEntity.MediaEntity.Live liveEntity = preRollsEntity.getLive();
                if (liveEntity != null) {
                    preRolls.setLive(liveEntity.getLink());
                }

                EventEntity.AttributesEntity.MediaEntity.Download downloadEntity = preRollsEntity.getDownload();
                if (downloadEntity != null) {
                    preRolls.setDownload(downloadEntity.getLink());
                }

                EventEntity.AttributesEntity.MediaEntity.Vod vodEntity = preRollsEntity.getVod();
                if (vodEntity != null) {
                    preRolls.setVod(vodEntity.getLink());
                }
            }
        }
        media.setLogos(logos);
        media.setPreRolls(preRolls);
        return media;
    }

}
