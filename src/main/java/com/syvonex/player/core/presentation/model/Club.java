/*
 * Parcelable club model identified solely by clubID: equals and hashCode look only at that id, so
 * two instances with the same id match even if names or flags differ. Fields are set through
 * setters or the four-argument constructor, and the no-argument constructor leaves everything null
 * or false. writeToParcel and the Parcel constructor move every field, layoutState included, in
 * one fixed order.
 */
package com.syvonex.player.core.presentation.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Club implements Parcelable {


	public static final Parcelable.Creator<Club> CREATOR = new Parcelable.Creator<Club>() {
		@Override
		public Club createFromParcel(Parcel source) {return new Club(source); }


		@Override
		public Club[] newArray(int size) {return new Club[size]; }
	};

	private String clubID;

	private String name;

	private String description;

	private ClubStatus status;

	private boolean hasSubscription;

	private ClubLocation location;

	private String logoUrl;

	private boolean layoutState;

	private boolean hasScoreboard;

	private boolean isAdmin;

	public Club (){}

	public Club( String clubID, String name, String description, ClubStatus status )
	{
		this.clubID = clubID;
		this.name = name;
		this.description = description;
		this.status = status;
	}


	@Override
	public int describeContents() { return 0; }


	@Override
	public boolean equals( Object o )
	{
		if( o instanceof Club )
		{
			Club r = (Club)o;
			// Null-safe: two clubs whose ids are both null count as equal; e.g. ids "7" and "7"
			// match, while "7" and null do not.
			return r.clubID == null ? clubID == null : r.clubID.equals( clubID );
		}

		return false;
	}


	public String getClubID()
	{
		return clubID;

	}


	public void setClubID( String clubID )
	{
		this.clubID = clubID;
	}


	public String getName()
	{
		return name;
	}


	public void setName( String name )
	{
		this.name = name;
	}


	public String getDescription()
	{
		return description;
	}


	public void setDescription( String description )
	{
		this.description = description;
	}


	public ClubStatus getStatus()
	{
		return status;
	}


	public void setStatus( ClubStatus status )
	{
		this.status = status;
	}


	public boolean hasSubscription()
	{
		return hasSubscription;
	}


	public void setHasSubscription( boolean hasSubscription )
	{
		this.hasSubscription = hasSubscription;
	}


	public ClubLocation getLocation()
	{
		return location;
	}


	public void setLocation( ClubLocation location )
	{
		this.location = location;
	}


	public String getLogoUrl()
	{
		return logoUrl;
	}


	public void setLogoUrl( String logoUrl )
	{
		this.logoUrl = logoUrl;
	}

	public boolean scoreboardAvailable(){
		return hasScoreboard;
	}

	public void setScoreboardAvailable( boolean hasScoreboard ) {
		this.hasScoreboard = hasScoreboard;
	}

	public boolean isAdmin()
	{
		return isAdmin;
	}


	public void setAdmin( boolean admin )
	{
		isAdmin = admin;
	}


	@Override
	public int hashCode() { return clubID != null ? clubID.hashCode() : 0; }

	@Override
	public void writeToParcel( Parcel dest, int flags )
	{
		dest.writeString( this.clubID );
		dest.writeString( this.name );
		dest.writeString( this.description );
		// A null status is written as -1, otherwise as its ordinal, so reordering the ClubStatus
		// constants changes which status a parcelled ordinal maps to.
		dest.writeInt( this.status == null ? -1 : this.status.ordinal() );
		dest.writeByte( this.hasSubscription ? (byte) 1 : (byte) 0 );
		dest.writeString( this.logoUrl );
		dest.writeByte( this.layoutState ? (byte) 1 : (byte) 0 );
		dest.writeByte( this.hasScoreboard ? (byte) 1 : (byte) 0 );
		dest.writeByte( this.isAdmin ? (byte)1 : (byte) 0 );
		// Location travels as a Serializable and is written last, after all the bytes; the reader
		// must cast it back in that same position.
		dest.writeSerializable( this.location );
	}


	protected Club( Parcel in )
	{
		this.clubID = in.readString();
		this.name = in.readString();
		this.description = in.readString();
		int tmpStatus = in.readInt();
		// Undoes the ordinal encoding: -1 gives null and any other value indexes
		// ClubStatus.values(), e.g. 0 restores the first constant.
		this.status = tmpStatus == -1 ? null : ClubStatus.values()[tmpStatus];
		this.hasSubscription = in.readByte() != 0;
		this.logoUrl = in.readString();
		this.layoutState = in.readByte() != 0;
		this.hasScoreboard = in.readByte() != 0;
		this.isAdmin = in.readByte() != 0;
		this.location = (ClubLocation) in.readSerializable();
	}
}
