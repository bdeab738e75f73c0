/*
 * Gson model of one page of users, with pagination links, approved, on-page and pending counts in
 * meta, and the users themselves in data.
 */
package com.syvonex.player.core.api.model.users;

import com.syvonex.player.core.api.model.PaginationEntity;
import com.syvonex.player.core.api.model.user.UserEntity;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UsersEntity {

	@SerializedName("links")
	@Expose
	private PaginationEntity links;
	@SerializedName("meta")
	@Expose
	private Meta meta;
	/**
	 * Defaults to null, unlike the included list in UserInfoEntity, so getData returns null when
	 * the key is absent and callers must check before iterating.
	 */
	@SerializedName("data")
	@Expose
	private List<UserEntity> data = null;


	public List<UserEntity> getData() {
		return data;
	}


	public PaginationEntity getLinks() {
		return links;
	}


	public void setData(List<UserEntity> data) {
		this.data = data;
	}


	public void setLinks(PaginationEntity links) {
		this.links = links;
	}


	/**
	 * The counts are primitives, so any missing key reads 0 rather than null.
	 */
	public class Meta {

		@SerializedName("approved")
		@Expose
		private int approved;
		@SerializedName("onPage")
		@Expose
		private int onPage;
		@SerializedName("pending")
		@Expose
		private int pending;


		public int getApproved() {
			return approved;
		}


		public int getOnPage() {
			return onPage;
		}


		public int getPending() {
			return pending;
		}


		public void setApproved(int approved) {
			this.approved = approved;
		}


		public void setOnPage(int onPage) {
			this.onPage = onPage;
		}


		public void setPending(int pending) {
			this.pending = pending;
		}

	}


	public Meta getMeta() {
		return meta;
	}


	public void setMeta(Meta meta) {
		this.meta = meta;
	}
}
