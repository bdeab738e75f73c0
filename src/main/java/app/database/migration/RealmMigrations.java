/*
 * Builds the Realm schema migration steps for one stored schema version at a time, plus a step
 * that moves downloaded event files into the app's storage directory. Each builder passes the old
 * version number through the converter to get an int, switches on it and collects steps into a
 * MigrationChain, which it returns as one RealmMigrationStep whose steps take effect when its
 * migrate runs. buildMigration works on the plain schema for versions 0 to 35 and returns null for
 * 5, 13, 22 and 25, the same versions buildLegacyMigration handles with a DynamicRealm. For any
 * version a builder does not list, its chain holds only a step that reports the untracked version.
 */
package app.database.migration;

import android.os.Environment;
import android.util.Log;

import com.syvonex.player.core.SyvonexApplicationCore;
import com.syvonex.player.core.presentation.model.CutClipStatus;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.io.File;
import java.util.Date;
import java.util.Map;

import app.util.AppUtils;
import app.util.DialogSizeConverter;

import app.migration.AddFieldToExistedMigration;
import app.migration.AddRealmObjectToExistedMigration;
import app.migration.CreateObjectMigration;
import app.migration.MigrationChain;
import app.migration.PrimaryKeyMigration;
import app.migration.RealmMigrationStep;
import app.migration.RemoveFieldMigration;

public class RealmMigrations {


    /**
     * Log tag shared by every log call in this class, including those inside the anonymous steps.
     */
    public static final String TAG = "c";

    /**
     * Created eagerly when the class loads; the class keeps no mutable state, so the shared
     * instance can build chains any number of times.
     */
    private static final RealmMigrations INSTANCE = new RealmMigrations();

    public static RealmMigrations getInstance() {
        return INSTANCE;
    }

    /**
     * Move local files to appropriate directory
     */
    private RealmMigrationStep moveLocalFilesMigration() {
        // The returned step only reads the two directories and rewrites EventModel paths when
        // migrate is called, not when this method builds it.
        return new RealmMigrationStep() {
            @Override
            public void migrate(RealmSchema realm) {
                // Public Movies directory, used only as the point where isUnder stops climbing
                // parent folders.
                final File moviesDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
                final File all = AppUtils.getStorageDirectory();

                // The schema parameter is named realm here; transform applies the function below
                // to every stored EventModel object.
                final RealmObjectSchema eventModel = realm.get("EventModel");

                eventModel.transform(new RealmObjectSchema.Function() {
                    // Climbs from dir toward the root and returns true once a step's parent folder
                    // equals parent. It returns false if it reaches moviePath or runs out of
                    // parents. Example: dir all/E/clip.mp4 has parent all/E, not all, so it
                    // recurses with all/E, whose parent is all, giving true. For Movies/E/clip.mp4
                    // it recurses to Movies, hits moviePath and returns false.
                    private boolean isUnder(File dir, File parent, File moviePath) {
                        // Reaching the root makes getParentFile return null, so this also ends the
                        // recursion for paths outside both folders.
                        if (dir == null || parent == null || moviePath == null) {
                            return false;
                        }
                        // Checked before the parent test, so a path that climbs through the Movies
                        // folder counts as not under the storage directory unless it matched at a
                        // lower level.
                        if (dir.equals(moviePath)) {
                            return false;
                        } else if (parent.equals(dir.getParentFile())) {
                            return true;
                        } else {
                            return isUnder(dir.getParentFile(), parent, moviePath);
                        }
                    }

                    @Override
                    public void apply(DynamicRealmObject dynamicRealmObject) {
                        // Either path may be null; each branch below runs only for a non-null
                        // path, and an object with neither is left unchanged.
                        final String hdLocalPath = dynamicRealmObject.getString("hdLocalPath");
                        final String panoLocalPath = dynamicRealmObject.getString("panoLocalPath");

                        // Shared by both branches: when the hd path sets them, the pano file is
                        // moved into the same new folder, not one named after its own parent.
                        File dirToDelete = null;
                        File newRootDir = null;
                        if (hdLocalPath != null) {
                            // Storage directory is created lazily, only for objects that have at
                            // least one local path.
                            if (!all.exists()) {
                                all.mkdirs();
                            }
                            final File hd = new File(hdLocalPath);
                            // Old event folder; its name is reused for the new folder so the event
                            // keeps one folder per event under the storage directory.
                            dirToDelete = hd.getParentFile();

                            // The directory to move all hd files there
                            newRootDir = new File(all, dirToDelete.getName());

                            // When the event folder is already under the storage directory,
                            // newRootDir is that same folder and this check leaves it alone.
                            if (!newRootDir.exists()) {
                                newRootDir.mkdir();
                            }
                            // The event folder can be moved already, event folder is under root directory
                            if (dirToDelete.exists() && !isUnder(hd, all, moviesDirectory)) {
                                // the new place of hd file
                                final File moviePath = new File(newRootDir, hd.getName());

                                // The stored path is rewritten even when the file is missing or
                                // renameTo returns false, since the rename result is not checked.
                                if (hd.exists()) {
                                    // possible rename doesn't be occurred, because the event folder can be under old directory
                                    hd.renameTo(moviePath);
                                }
                                dynamicRealmObject.setString("hdLocalPath", moviePath.getAbsolutePath());
                            }
                        }

                        // Same steps as the hd branch, applied to the pano file.
                        if (panoLocalPath != null) {
                            if (!all.exists()) {
                                all.mkdirs();
                            }
                            final File pano = new File(panoLocalPath);
                            // Only when there was no hd path does the pano file's own parent
                            // decide the old and new folders.
                            if (dirToDelete == null) {
                                dirToDelete = pano.getParentFile();

                                // The directory to move the event files there
                                newRootDir = new File(all, dirToDelete.getName());
                                if (!newRootDir.exists()) {
                                    newRootDir.mkdir();
                                }
                            }
                            if (dirToDelete.exists() && !isUnder(pano, all, moviesDirectory)) {
                                // the new place of pano file, only name is important
                                final File moviePath = new File(newRootDir, pano.getName());

                                if (pano.exists()) {
                                    // possible rename doesn't be occurred, because the event folder can be under old directory
                                    pano.renameTo(moviePath);
                                }
                                // As for hd, the path points into the new folder whether or not
                                // the rename happened.
                                dynamicRealmObject.setString("panoLocalPath", moviePath.getAbsolutePath());

                            }
                        }

                        // delete the old event folder
                        if (dirToDelete != null && dirToDelete.exists()) {
                            // File.delete removes a directory only when it is empty, so the old
                            // folder stays if any file in it was not moved.
                            dirToDelete.delete();
                        }
                    }
                });
            }
        };
    }

    /**
     * Migration steps that work on the dynamic realm directly
     */
    public RealmMigrationStep buildLegacyMigration(long oldVersion, DynamicRealm realm) {
        // Handles the versions that need the DynamicRealm itself (querying or deleting rows, or
        // the primary key step); buildMigration returns null for exactly these versions.
        final int version = DialogSizeConverter.INSTANCE.toInt(oldVersion);
        final MigrationChain migrationChain = new MigrationChain();

        switch (version) {
            // Builds a primary key step whose creator takes each row's "id" entry from the data
            // map as the key value.
            case 5:
                final PrimaryKeyMigration primaryKeyMigration = new PrimaryKeyMigration(realm);
                primaryKeyMigration.setCreator(new PrimaryKeyMigration.PrimaryKeyCreator() {
                    @Override
                    public Object create(Map<String, Object> data) {
                        return data.get("id");
                    }
                });
                migrationChain.addMigration(primaryKeyMigration);
                break;
            // Three TagModel fields are added first, then a step clears every TagModel row; the
            // delete runs inside the chain, after the field steps.
            case 13:
                migrationChain.addMigration(new AddFieldToExistedMigration<String>("TagModel", "permission", String.class));
                migrationChain.addMigration(new AddFieldToExistedMigration<String>("TagModel", "id", String.class));
                migrationChain.addMigration(new AddFieldToExistedMigration<String>("TagModel", "eventId", String.class));
                migrationChain.addMigration(new RealmMigrationStep() {
                    @Override
                    public void migrate(RealmSchema schema) {
                        // Uses the captured DynamicRealm, not the schema argument, because row
                        // deletion needs a realm query.
                        realm.where("TagModel").findAll().deleteAllFromRealm();
                    }
                });
                break;
            // Unlike version 13, the delete below runs immediately while the chain is being built,
            // and its boolean result only decides whether the log line is written.
            case 22:
                Log.d(TAG, "Start migration for version 22.");
                migrationChain.addMigration(new AddFieldToExistedMigration<String>("TagModel", "streamType", String.class));

                boolean removeResult = (realm).where("TagModel").findAll().deleteAllFromRealm();
                if (removeResult) {
                    Log.d(TAG, "All items were cleared..");
                }
                break;
            // All work for this version lives in PersonalClipMigration, constructed with the
            // dynamic realm.
            case 25:
                migrationChain.addMigration(new PersonalClipMigration(realm));
                break;
            // Any other version yields a chain whose only step writes an error log when it runs;
            // it does not throw.
            default:
                migrationChain.addMigration(new RealmMigrationStep() {
                    @Override
                    public void migrate(RealmSchema realm) {
                        Log.e(TAG, "Provide correct migration for realm database. Version untracked: " + version);
                    }
                });
                break;
        }
        return migrationChain;
    }

    /**
     * Returns the chain of plain schema steps for one old version, or null for versions 5, 13, 22
     * and 25, which buildLegacyMigration covers; callers must handle the null.
     */
    public RealmMigrationStep buildMigration(long oldVersion) {

        Log.d(TAG, "Perform Realm migration from " + oldVersion);

        final int version = DialogSizeConverter.INSTANCE.toInt(oldVersion);
        final MigrationChain migrationChain = new MigrationChain();

        switch (version) {
            // Each case adds steps for just its own version; a case's steps run in the order they
            // are added to the chain.
            case 0: {
                // Add field downloadId
                migrationChain.addMigration(new AddFieldToExistedMigration<Long>("EventModel", "downloadId", long.class));
                break;
            }
            case 1: {
                // Existing users get "local" as their provider value instead of an empty one.
                final AddFieldToExistedMigration fieldToExistedMigration = new AddFieldToExistedMigration<>("UserInfoModel", "provider", String.class);
                fieldToExistedMigration.setDefaultData("local");
                migrationChain.addMigration(fieldToExistedMigration);
                break;
            }
            // Adds the loading flag and both local path fields that the file-move step for version
            // 8 later reads and rewrites.
            case 2:
                migrationChain.addMigration(new AddFieldToExistedMigration<Boolean>("EventModel", "isHdLoading", boolean.class));
                migrationChain.addMigration(new AddFieldToExistedMigration<String>("EventModel", "hdLocalPath", String.class));
                migrationChain.addMigration(new AddFieldToExistedMigration<String>("EventModel", "panoLocalPath", String.class));
                break;
            // Renames isHdLoading to isHdLoad by copying: the new field is added and filled from
            // the old one for each object, and only then is the old field removed, so the removal
            // must stay after the copy.
            case 3:
                final AddFieldToExistedMigration migration = new AddFieldToExistedMigration<Boolean>("EventModel", "isHdLoad", boolean.class);
                migration.setTransformFunction(new RealmObjectSchema.Function() {
                    @Override
                    public void apply(DynamicRealmObject dynamicRealmObject) {
                        dynamicRealmObject.set("isHdLoad", dynamicRealmObject.get("isHdLoading"));
                    }
                });
                migrationChain.addMigration(migration);
                migrationChain.addMigration(new RemoveFieldMigration("EventModel", "isHdLoading"));
                break;
            case 4:
                migrationChain.addMigration(new AddFieldToExistedMigration<Long>("EventModel", "clipNumber", long.class));
                break;
            // Returns null rather than an empty chain; the work for this version is in the legacy
            // builder.
            case 5:
                // nothing needed!!!
                return null;
            case 6:
                // The add-if-needed flag is set only for the club logo field.
                final AddFieldToExistedMigration addField = new AddFieldToExistedMigration<String>("ClubModel", "logo", String.class);
                addField.setAddFieldIfNeed(true);
                migrationChain.addMigration(addField);
                migrationChain.addMigration(new AddFieldToExistedMigration<String>("UserInfoModel", "facebookUserId", String.class));
                break;
            case 7:
                migrationChain.addMigration(new AddFieldToExistedMigration<String>("EventModel", "eventLogoUrl", String.class));
                break;
            case 8:
                // Relocates local hd and pano files; depends on the path fields added for version
                // 2.
                migrationChain.addMigration(moveLocalFilesMigration());
                break;
            case 9: {
                // Uses the boxed Boolean class, so in Realm the field is nullable, unlike the
                // primitive boolean fields elsewhere.
                migrationChain.addMigration(new AddFieldToExistedMigration<Boolean>("EventModel", "isScoreboard", Boolean.class));
                break;
            }
            case 10: {
                final AddFieldToExistedMigration field = new AddFieldToExistedMigration<Boolean>("UserInfoModel", "otherClubEventsAllowed", boolean.class);
                // Existing users default to allowed.
                field.setDefaultData(true);
                migrationChain.addMigration(field);
                Log.d(TAG, "Realm Migration for version:" + oldVersion + "." + field.toString());
                break;
            }
            case 11: {
                // The "value" field is added to RealmString in the chain before UserInfoModel gets
                // its favoriteEventsRealm link to that type.
                final AddRealmObjectToExistedMigration realmObject = new AddRealmObjectToExistedMigration("UserInfoModel", true, "favoriteEventsRealm", "RealmString");
                migrationChain.addMigration(new AddFieldToExistedMigration<String>("RealmString", "value", String.class));
                migrationChain.addMigration(realmObject);
                break;
            }
            case 12: {
                final AddFieldToExistedMigration field = new AddFieldToExistedMigration<Boolean>("UserInfoModel", "hasDemoEvents", boolean.class);
                field.setDefaultData(false);
                migrationChain.addMigration(field);
                break;
            }
            // The TagModel changes for this version are built by the legacy builder.
            case 13: {
                // nothing to migrate here, this step is done by the legacy migration
                return null;
            }
            case 14:
                migrationChain.addMigration(new AddFieldToExistedMigration<String>("EventModel", "mainBackendId", String.class));
                break;
            // Leaf types get their URL fields first, then MediaModel links to them, and only then
            // does EventModel link to MediaModel, so each link names a type already handled
            // earlier in the chain.
            case 15:
                migrationChain.addMigration(new AddFieldToExistedMigration<String>("LogosModel", "liveUrl", String.class));
                migrationChain.addMigration(new AddFieldToExistedMigration<String>("LogosModel", "vodUrl", String.class));
                migrationChain.addMigration(new AddFieldToExistedMigration<String>("LogosModel", "alleTorUrl", String.class));
                migrationChain.addMigration(new AddFieldToExistedMigration<String>("LogosModel", "downloadUrl", String.class));
                migrationChain.addMigration(new AddFieldToExistedMigration<String>("PreRollsModel", "liveUrl", String.class));
                migrationChain.addMigration(new AddFieldToExistedMigration<String>("PreRollsModel", "vodUrl", String.class));
                migrationChain.addMigration(new AddFieldToExistedMigration<String>("PreRollsModel", "alleTorUrl", String.class));
                migrationChain.addMigration(new AddFieldToExistedMigration<String>("PreRollsModel", "downloadUrl", String.class));

                migrationChain.addMigration(new AddRealmObjectToExistedMigration(
                        "MediaModel",
                        false,
                        "preRolls",
                        "PreRollsModel"
                ));
                migrationChain.addMigration(new AddRealmObjectToExistedMigration(
                        "MediaModel",
                        false,
                        "logos",
                        "LogosModel"
                ));

                migrationChain.addMigration(new AddRealmObjectToExistedMigration(
                        "EventModel",
                        false,
                        "mediaModel",
                        "MediaModel"
                ));

                // A separate PreRollModel (singular) class, keyed by its URL, with download
                // bookkeeping fields.
                migrationChain.addMigration(new CreateObjectMigration(
                        "PreRollModel",
                        new CreateObjectMigration.ObjectCallback() {
                            @Override
                            public void accept(RealmObjectSchema schema) {
                                schema.addField("preRollUrl", String.class, FieldAttribute.PRIMARY_KEY);
                                schema.addField("localPath", String.class);
                                schema.addField("downloadId", int.class);
                                schema.addField("downloadStatus", int.class);
                                schema.addField("retryTimes", int.class);
                            }
                        }
                ));
                break;
            // Existing events default to showing the logo.
            case 16: {
                final AddFieldToExistedMigration field = new AddFieldToExistedMigration<Boolean>("EventModel", "shouldShowLogo", boolean.class);
                field.setDefaultData(true);
                migrationChain.addMigration(field);
                break;
            }
            case 17:
                migrationChain.addMigration(new AddFieldToExistedMigration<String>("EventModel", "eventsLabelStatus", String.class));
                break;
            // Replaces the isHdLoad flag with an int downloadType: the new field is filled from
            // the flag, then the flag is removed, so the removal must stay last.
            case 18:
                migrationChain.addMigration(new AddFieldToExistedMigration<String>("EventModel", "highlightUrl", String.class));
                migrationChain.addMigration(new AddFieldToExistedMigration<String>("EventModel", "highlightLocalPath", String.class));

                final AddFieldToExistedMigration downloadTypeField = new AddFieldToExistedMigration<Integer>("EventModel", "downloadType", int.class);
                downloadTypeField.setTransformFunction(new RealmObjectSchema.Function() {
                    @Override
                    public void apply(DynamicRealmObject dynamicRealmObject) {
                        // Example: isHdLoad true gives downloadType 0, false gives 1.
                        final boolean isHdLoad = (Boolean) dynamicRealmObject.get("isHdLoad");

                        if (isHdLoad) {
                            dynamicRealmObject.set("downloadType", 0);
                        } else {
                            dynamicRealmObject.set("downloadType", 1);
                        }
                    }
                });
                migrationChain.addMigration(downloadTypeField);
                migrationChain.addMigration(new RemoveFieldMigration("EventModel", "isHdLoad"));
                break;
            // Scores use the boxed Integer class, so they are nullable in Realm; the dialog flag
            // is a primitive boolean and not nullable.
            case 19:
                migrationChain.addMigration(new AddFieldToExistedMigration<Integer>("EventModel", "firstTeamScore", Integer.class));
                migrationChain.addMigration(new AddFieldToExistedMigration<Integer>("EventModel", "secondTeamScore", Integer.class));
                migrationChain.addMigration(new AddFieldToExistedMigration<Boolean>("EventModel", "hasAlreadySeenEditDialog", boolean.class));
                break;
            // HighlightModel is created before EventModel gets its highlights link to it;
            // ShareEventIdModel is a standalone class with a required primary key.
            case 20:
                migrationChain.addMigration(new CreateObjectMigration(
                        "HighlightModel",
                        new CreateObjectMigration.ObjectCallback() {
                            @Override
                            public void accept(RealmObjectSchema schema) {
                                schema.addField("id", String.class, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED);
                                schema.addField("url", String.class);
                                schema.addField("name", String.class);
                                schema.addField("isActive", Boolean.class);
                            }
                        }
                ));
                migrationChain.addMigration(new AddRealmObjectToExistedMigration(
                        "EventModel",
                        true,
                        "highlights",
                        "HighlightModel"
                ));
                migrationChain.addMigration(new CreateObjectMigration(
                        "ShareEventIdModel",
                        new CreateObjectMigration.ObjectCallback() {
                            @Override
                            public void accept(RealmObjectSchema schema) {
                                schema.addField("key", String.class, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED);
                                schema.addField("alleTorUniqueId", String.class);
                            }
                        }
                ));
                break;
            // The raw AddFieldToExistedMigration type is used here and in cases 23 and 24; the
            // field type comes from the class argument.
            case 21:
                migrationChain.addMigration(new AddFieldToExistedMigration("EventModel", "cameraAutoProduction", String.class));
                break;
            // The legacy builder has this version's TagModel steps.
            case 22:
                // Skip migration, because the migration had been done for old implementation
                return null;
            case 23:
                migrationChain.addMigration(new AddFieldToExistedMigration("EventModel", "hdMp4Url", String.class));
                migrationChain.addMigration(new AddFieldToExistedMigration("EventModel", "panoMp4Url", String.class));
                break;
            // PersonalClipModel is created here with an id primary key; versions 28 to 34 add more
            // fields to it.
            case 24:
                migrationChain.addMigration(new AddFieldToExistedMigration("EventModel", "thumbnailPath", String.class));
                migrationChain.addMigration(new CreateObjectMigration(
                        "PersonalClipModel",
                        new CreateObjectMigration.ObjectCallback() {
                            @Override
                            public void accept(RealmObjectSchema schema) {
                                schema.addField("id", String.class, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED);
                                schema.addField("type", String.class);
                                schema.addField("eventId", String.class);
                                schema.addField("name", String.class);
                                schema.addField("createdAt", Date.class);
                                schema.addField("startOffset", long.class);
                                schema.addField("endOffset", long.class);
                                schema.addField("url", String.class);
                                schema.addField("thumbnailUrl", String.class);
                                schema.addField("allowToMakeDefault", boolean.class);
                                schema.addField("isDefault", boolean.class);
                            }
                        }
                ));
                break;
            // Handled by the legacy builder through PersonalClipMigration.
            case 25:
                // Skip migration, because the migration had been done for old implementation
                return null;

            // Marks ShareEventIdModel.key as required; the step does nothing if the class is
            // absent or the field is already required.
            case 26:
                migrationChain.addMigration(new RealmMigrationStep() {
                    @Override
                    public void migrate(RealmSchema realm) {
                        RealmObjectSchema scheme = realm.get("ShareEventIdModel");
                        if (scheme != null && !scheme.isRequired("key")) {
                            scheme.setRequired("key", true);
                        }
                    }
                });
                break;
            // Downloaded clips are keyed by clipId; downloadId is a long here, unlike the int used
            // in PreRollModel.
            case 27:
                migrationChain.addMigration(new CreateObjectMigration(
                        "DownloadedClipModel",
                        new CreateObjectMigration.ObjectCallback() {
                            @Override
                            public void accept(RealmObjectSchema schema) {
                                schema.addField("clipId", String.class, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED);
                                schema.addField("localPath", String.class);
                                schema.addField("downloadId", long.class);
                            }
                        }
                ));
                break;
            case 28:
                final AddFieldToExistedMigration migrationField = new AddFieldToExistedMigration<String>("PersonalClipModel", "status", String.class);
                // Existing clips get the CREATED status value as their default.
                migrationField.setDefaultData(CutClipStatus.CREATED.getValue());
                migrationChain.addMigration(migrationField);
                break;
            case 29:
                migrationChain.addMigration(new AddFieldToExistedMigration<String>("PersonalClipModel", "streamName", String.class));
                migrationChain.addMigration(new AddFieldToExistedMigration<Boolean>("PersonalClipModel", "isPublish", boolean.class));
                migrationChain.addMigration(new AddFieldToExistedMigration<Boolean>("PersonalClipModel", "canBePublish", boolean.class));
                break;
            // Boxed Integer times, so existing tags keep null start and end times.
            case 30:
                migrationChain.addMigration(new AddFieldToExistedMigration<Integer>("TagModel", "startTime", Integer.class));
                migrationChain.addMigration(new AddFieldToExistedMigration<Integer>("TagModel", "endTime", Integer.class));
                break;
            // ClipEventModel has no primary key; it is created before PersonalClipModel gets its
            // clips link to it.
            case 31: {
                migrationChain.addMigration(new CreateObjectMigration(
                        "ClipEventModel",
                        new CreateObjectMigration.ObjectCallback() {
                            @Override
                            public void accept(RealmObjectSchema schema) {
                                schema.addField("clipId", String.class);
                                schema.addField("eventId", String.class);
                            }
                        }
                ));

                migrationChain.addMigration(new AddRealmObjectToExistedMigration(
                        "PersonalClipModel",
                        true,
                        "clips",
                        "ClipEventModel"
                ));
                break;
            }
            // The isSynced step added to the chain here is built without setDefaultData.
            case 32: {
                migrationChain.addMigration(new AddFieldToExistedMigration<String>("TagModel", "serverTimestamp", String.class));
                new AddFieldToExistedMigration<Boolean>("TagModel", "isSynced", boolean.class)
                        .setDefaultData(false);
                migrationChain.addMigration(new AddFieldToExistedMigration<Boolean>("TagModel", "isSynced", boolean.class));
                break;
            }
            // Removes EventModel.location, then builds the image and team types: ImgResModel is
            // created before LogoModel gets four size links to it, and TeamModel before its logo
            // link, so each link names a type set up earlier in the chain.
            case 33: {
                migrationChain.addMigration(new RemoveFieldMigration("EventModel", "location"));
                migrationChain.addMigration(new CreateObjectMigration(
                        "ImgResModel",
                        new CreateObjectMigration.ObjectCallback() {
                            @Override
                            public void accept(RealmObjectSchema schema) {
                                schema.addField("width", Integer.class);
                                schema.addField("height", Integer.class);
                                schema.addField("url", String.class);
                            }
                        }
                ));
                migrationChain.addMigration(new AddRealmObjectToExistedMigration(
                        "LogoModel",
                        false,
                        "small",
                        "ImgResModel"
                ));
                migrationChain.addMigration(new AddRealmObjectToExistedMigration(
                        "LogoModel",
                        false,
                        "medium",
                        "ImgResModel"
                ));
                migrationChain.addMigration(new AddRealmObjectToExistedMigration(
                        "LogoModel",
                        false,
                        "big",
                        "ImgResModel"
                ));
                migrationChain.addMigration(new AddRealmObjectToExistedMigration(
                        "LogoModel",
                        false,
                        "large",
                        "ImgResModel"
                ));
                migrationChain.addMigration(new CreateObjectMigration(
                        "TeamModel",
                        new CreateObjectMigration.ObjectCallback() {
                            @Override
                            public void accept(RealmObjectSchema schema) {
                                schema.addField("id", String.class, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED);
                                schema.addField("name", String.class);
                                schema.addField("tenant", String.class);
                                schema.addField("time", Long.class);
                            }
                        }
                ));
                migrationChain.addMigration(new AddRealmObjectToExistedMigration(
                        "TeamModel",
                        false,
                        "logo",
                        "LogoModel"
                ));
                // Events refer to teams by id strings rather than by links to TeamModel.
                migrationChain.addMigration(new AddFieldToExistedMigration<String>("EventModel", "firstTeamId", String.class));
                migrationChain.addMigration(new AddFieldToExistedMigration<String>("EventModel", "secondTeamId", String.class));
                break;
            }
            // A primitive int version field plus a download URL for personal clips.
            case 34: {
                migrationChain.addMigration(new AddFieldToExistedMigration<Integer>("PersonalClipModel", "version", int.class));
                migrationChain.addMigration(new AddFieldToExistedMigration<String>("PersonalClipModel", "downloadUrl", String.class));
                break;
            }
            // A standalone class keyed by a required id; nothing links to it in this step.
            case 35: {
                migrationChain.addMigration(new CreateObjectMigration(
                        "PlayerPersonalHighlightModel",
                        new CreateObjectMigration.ObjectCallback() {
                            @Override
                            public void accept(RealmObjectSchema schema) {
                                schema.addField("id", String.class, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED);
                                schema.addField("type", String.class);
                                schema.addField("playerNumber", Integer.class);
                                schema.addField("playerResult", Integer.class);
                                schema.addField("color", String.class);
                                schema.addField("gameLogo", String.class);
                                schema.addField("gameUrl", String.class);
                                schema.addField("eventId", String.class);
                                schema.addField("createdAt", Date.class);
                                schema.addField("status", String.class);
                            }
                        }
                ));
                break;
            }
            // Covers every version not listed, including anything above 35; the error is raised
            // only when the step runs, not when the chain is built.
            default: {

                migrationChain.addMigration(new RealmMigrationStep() {
                    @Override
                    public void migrate(RealmSchema realm) {
                        final String msg = ("Provide correct migration for realm database. Version untracked: " + version);
                        // Reports the untracked version through the application's exception logger
                        // as an IllegalStateException, then writes the same text to the error log;
                        // nothing is thrown.
                        SyvonexApplicationCore.getInstance().getCommonFactory().getExceptionLogger().logToCrashlytics(new IllegalStateException(msg));
                        Log.e(TAG, msg);
                    }
                });
                break;
            }
        }
        // For every non-null path the result is a chain, even one holding only the reporting step.
        return migrationChain;
    }
}
