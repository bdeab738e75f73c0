/*
 * A mutable bean for a club's location. It has no constructor arguments and no checks, so every
 * field stays at its default until its setter is called.
 */
package com.syvonex.player.core.presentation.model;

import java.io.Serializable;

/**
 * Where a club is: place id and name from the server, with its coordinates.
 */
public class ClubLocation implements Serializable {

	private String id;
	private String name;
	/**
	 * latitude and longitude are primitives, so a location whose coordinates were never set reads
	 * as 0.0, 0.0.
	 */
	private double latitude;
	private double longitude;
	/**
	 * Kept apart from id; nothing links or checks the two values.
	 */
	private String placeId;

	public String getId() { return id; }

	public void setId( String id ) { this.id = id; }

	public String getName() { return name; }

	public void setName( String name ) { this.name = name; }

	public double getLatitude() { return latitude; }

	public void setLatitude( double latitude ) { this.latitude = latitude; }

	public double getLongitude() { return longitude; }

	public void setLongitude( double longitude ) { this.longitude = longitude; }

	public String getPlaceId() { return placeId; }

	public void setPlaceId( String placeId ) { this.placeId = placeId; }
}
