/*
 * Gson model of a user response: one data object, an included list of id and type pairs, and a
 * meta object with an isNew flag. The with methods set a field and return this so calls can be
 * chained.
 */
package com.syvonex.player.core.api.model.user;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserInfoEntity {

	@SerializedName("data")
	@Expose
	private UserEntity data;
	@SerializedName("included")
	@Expose
	private List<Included> included = new ArrayList<Included>();
	@SerializedName("meta")
	@Expose
	private Meta meta;


	public UserEntity getData() {
		return data;
	}


	public List<Included> getIncluded() {
		return included;
	}


	public void setData(UserEntity data) {
		this.data = data;
	}


	public void setIncluded(List<Included> included) {
		this.included = included;
	}


	public UserInfoEntity withData(UserEntity data) {
		this.data = data;
		return this;
	}


	public UserInfoEntity withIncluded(List<Included> included) {
		this.included = included;
		return this;
	}


	public class Meta {

		/**
		 * A primitive, so it reads false when the key is missing.
		 */
		@SerializedName("isNew")
		@Expose
		private boolean isNew;


		public boolean isNew() {
			return isNew;
		}


		public void setIsNew(boolean isNew) {
			this.isNew = isNew;
		}


	}


	public Meta getMeta() {
		return meta;
	}


	public void setMeta(Meta meta) {
		this.meta = meta;
	}


	public static class Included {

		@SerializedName("id")
		@Expose
		private String id;
		@SerializedName("type")
		@Expose
		private String type;


		public String getId() {
			return id;
		}


		public String getType() {
			return type;
		}


		public void setId(String id) {
			this.id = id;
		}


		public void setType(String type) {
			this.type = type;
		}


		public Included withId(String id) {
			this.id = id;
			return this;
		}


		public Included withType(String type) {
			this.type = type;
			return this;
		}

	}
}
