/*
 * Gson fills these classes from the server's JSON by reflection; there are no setters, so the
 * getters only read what was parsed. Any key missing from the reply leaves its object field null
 * and its boolean false. The nested classes are static, so Gson can create them without an
 * enclosing instance, unlike the inner classes of CutClipRegistrationEntity. @Expose only has an
 * effect if the Gson instance is built to honour it.
 */
package com.syvonex.player.core.api.model.user;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One user as the server sends it: id, type and attributes (profile, clubs, admin clubs,
 * favourites, permissions).
 */
public class UserEntity {

	@SerializedName("id")
	@Expose
	private String id;
	@SerializedName("type")
	@Expose
	private String type;
	/**
	 * Null when the reply has no "attributes" object, so callers of getAttributes must check for
	 * null before reading the profile.
	 */
	@SerializedName("attributes")
	@Expose
	private AttributesEntity attributes;

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public AttributesEntity getAttributes() {
		return attributes;
	}

	public static class AttributesEntity {

		@SerializedName("fullName")
		@Expose
		private String fullName;
		@SerializedName("picture")
		@Expose
		private String picture;
		@SerializedName("email")
		@Expose
		private String email;
		@SerializedName("country")
		@Expose
		private String country;
		@SerializedName("provider")
		@Expose
		private String provider;
		@SerializedName("role")
		@Expose
		private String role;
		/**
		 * A primitive, so an absent key reads as false and cannot be told apart from an explicit
		 * false.
		 */
		@SerializedName("hasDemoContent")
		@Expose
		private boolean hasDemoContent;
		/**
		 * The JSON key is "facebook" while the field and getter use the name facebookEntity.
		 */
		@SerializedName("facebook")
		@Expose
		private FacebookEntity facebookEntity;
		@SerializedName("permissions")
		@Expose
		private PermissionsEntity permissions;
		/**
		 * Null, not empty, when the key is absent.
		 */
		@SerializedName("clubs")
		@Expose
		private List<ClubsEntity> clubs;
		@SerializedName("admin")
		@Expose
		private AdminEntity admin;
		@SerializedName("favorite")
		@Expose
		private FavoriteEntity favorite;

		public String getFullName() {
			return fullName;
		}

		public String getPicture() {
			return picture;
		}

		public String getEmail() {
			return email;
		}

		public String getCountry() {
			return country;
		}

		public String getProvider() {
			return provider;
		}

		public String getRole() {
			return role;
		}

		public boolean isHasDemoContent() {
			return hasDemoContent;
		}

		public FacebookEntity getFacebookEntity() {
			return facebookEntity;
		}

		public PermissionsEntity getPermissions() {
			return permissions;
		}

		/**
		 * Returns the parsed list itself rather than a copy, so changes made by a caller show up
		 * in this entity.
		 */
		public List<ClubsEntity> getClubs() {
			return clubs;
		}

		public AdminEntity getAdmin() {
			return admin;
		}

		public FavoriteEntity getFavorite() {
			return favorite;
		}

		public static class FacebookEntity {
			@SerializedName("id")
			@Expose
			private String id;
			@SerializedName("fullName")
			@Expose
			private String fullName;
			@SerializedName("picture")
			@Expose
			private String picture;

			public String getId() {
				return id;
			}

			public String getFullName() {
				return fullName;
			}

			public String getPicture() {
				return picture;
			}
		}

		public static class PermissionsEntity {
			/**
			 * Defaults to false when the permissions object lacks this key.
			 */
			@SerializedName("allowOtherPublicEvents")
			@Expose
			private boolean allowOtherPublicEvents;

			public boolean isAllowOtherPublicEvents() {
				return allowOtherPublicEvents;
			}
		}

		public static class ClubsEntity {
			@SerializedName("id")
			@Expose
			private String id;
			@SerializedName("name")
			@Expose
			private String name;
			@SerializedName("status")
			@Expose
			private String status;

			public String getId() {
				return id;
			}

			public String getName() {
				return name;
			}

			public String getStatus() {
				return status;
			}
		}

		public static class AdminEntity {
			@SerializedName("clubs")
			@Expose
			private List<ClubsEntity> clubs;

			public List<ClubsEntity> getClubs() {
				return clubs;
			}

			/**
			 * A separate type from AttributesEntity.ClubsEntity. It has the same three fields, but
			 * values of the two cannot be assigned to each other.
			 */
			public static class ClubsEntity {
				@SerializedName("id")
				@Expose
				private String id;
				@SerializedName("name")
				@Expose
				private String name;
				@SerializedName("status")
				@Expose
				private String status;

				public String getId() {
					return id;
				}

				public String getName() {
					return name;
				}

				public String getStatus() {
					return status;
				}
			}
		}

		public static class FavoriteEntity {
			@SerializedName("events")
			@Expose
			private List<String> events;

			public List<String> getEvents() {
				return events;
			}
		}
	}
}
