/*
 * Describes one playlist track: its address, its TrackType and display texts, and Parcelable
 * support for passing it between components. Predicates built from the address and type decide
 * whether the track is an asset, is remote, and can be downloaded or cached. Identity comparisons
 * use the address alone, and a shared instance with no address stands for no track.
 */
package com.brivatro.biblie.reina.valera1960;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: its address (uri), its kind (type) and the texts shown for it.
 */
public class AudioItem implements Parcelable {

	/** Kind of track, named in a screen's track_types array ("stream", "file", "asset", "playlist"). */
	public enum TrackType {
		/**
		 * Only STREAM counts as a live stream.
		 */
		STREAM, FILE, ASSET, PLAYLIST;

		public boolean isLiveStream() {
			return this == STREAM;
		}

		/** The type named by a track_types entry; an unknown name is a file. */
		public static TrackType fromName(String name) {
			for(TrackType type : values()) {
				if(type.name().equalsIgnoreCase(name))
					return type;
			}
			return FILE;
		}
	}

	/**
	 * Its uri is null, so isSameAs treats it as equal to any other item without an address.
	 */
	private static final AudioItem EMPTY = new AudioItem(null, null, null, TrackType.FILE);

	public String uri;
	public String title;
	public String description;
	public String album;
	public String artist;
	public String year;
	public String genre;
	public String city;
	public String state;
	public String country;
	public TrackType type;

	public AudioItem(String uri, String title, String description, TrackType type) {
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.type = type;
	}

	/** The shared "no item" instance, compared by identity. */
	public static AudioItem empty() {
		return EMPTY;
	}

	/** Whether both describe the same track (same address); null-safe. */
	public static boolean areSame(AudioItem a, AudioItem b) {
		// Two nulls count as the same; a null and a non-null do not.
		return a == b || (a != null && a.isSameAs(b));
	}

	public boolean isSameAs(AudioItem other) {
		// Only the uri is compared, so tracks with different titles but the same address are the
		// same, and two null addresses match.
		return other != null && (uri == null ? other.uri == null : uri.equals(other.uri));
	}

	public boolean isAsset() {
		return type == TrackType.ASSET;
	}

	public boolean isRemote() {
		return uri != null && (uri.startsWith("http://") || uri.startsWith("https://"));
	}

	public boolean isDownloadable() {
		// E.g. an https STREAM is remote but not downloadable, while an https FILE is
		// downloadable.
		return isRemote() && !type.isLiveStream();
	}

	public boolean isCacheable() {
		return isDownloadable();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The order written must match the order read in CREATOR; genre, city, state and country
		// are not written, so a copy read back has them null.
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		out.writeString(album);
		out.writeString(artist);
		out.writeString(year);
		// Written by enum name, so type must be non-null here.
		out.writeString(type.name());
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		public AudioItem createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the first three strings fill uri, title
			// and description in the order they were written.
			AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(), null);
			item.album = in.readString();
			item.artist = in.readString();
			item.year = in.readString();
			// valueOf needs the exact enum name that writeToParcel wrote.
			item.type = TrackType.valueOf(in.readString());
			return item;
		}

		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
