/*
 * Holds one screen's tracks, a current index, and the repeat and shuffle modes that next and
 * previous obey, plus many descriptive string fields that are only carried along. PlaylistExpander
 * builds an instance from the screen's parallel arrays and, for entries of type playlist, fetches
 * .pls or .m3u files over HTTP; it hands the result over through build. PlaylistLoader stores an
 * instance as JSON in app-private files and reads it back. Only the id, names, a few descriptive
 * fields and each track's address, title, description, type, album, artist and year survive that
 * round trip. playbackState is kept here so PlaylistAdapter can draw the current row.
 */
package com.brivatro.biblie.reina.valera1960;

import android.content.Context;
import android.content.res.Resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The tracks of one screen, its current track and its repeat and shuffle modes.
 */
public class Playlist {

	public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

	public enum ShuffleMode { SEQUENTIAL, SHUFFLE }

	public enum ExpandMode { AUTOMATIC }

	/** Why the playlist moves on: the user asked (MANUAL) or the track ended (TRACK_ENDED). */
	public enum AdvanceReason { MANUAL, TRACK_ENDED }

	/**
	 * One generator, shared by all playlists, serves every shuffle pick.
	 */
	private static final Random random = new Random();

	public String id;
	public String name;
	public String folder;
	public String ownerClassName;
	public String description;
	public String author;
	public String category;
	public String artwork;
	public String genre;
	public String link;
	public String artist;
	public String album;
	public String lastUpdated;
	public String root;
	public String mode;
	public String extra;
	/**
	 * Descriptive strings set through PlaylistExpander.build. Nothing in this class reads them,
	 * and PlaylistLoader saves none of them.
	 */
	public String tracks, defaultFile, defaultTitle, defaultDescription, defaultTrackType, creator, info, annotation, version, timestamp,
			copyright, language, baseUrl, pattern, prefix, suffix, files, titles, descriptions, trackTypes,
			namePrefix, nameSuffix, urlPrefix, urlSuffix, lastChecked, expires, adHocCounter, createdTimeMillis, mimeType, location,
			baseDir, titleDir, urlDir, typeDir, country, position, extras, created, type, source;
	public RepeatMode repeatMode = RepeatMode.OFF;
	public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
	/**
	 * Read by PlaylistAdapter to pick the icon of the current row; nothing in this class changes
	 * it.
	 */
	public AudioService.PlaybackState playbackState = AudioService.PlaybackState.Stopped;

	/**
	 * Filled only by PlaylistExpander.build and PlaylistLoader.createPlaylist; the class itself
	 * never adds or removes tracks.
	 */
	private final List<AudioItem> items = new ArrayList<AudioItem>();
	/**
	 * -1 means no current track. setCurrentIndex stores any value unchecked, so readers go through
	 * getItem, which gives null outside 0..size-1.
	 */
	private int currentIndex = -1;

	/** Called before playlists are compared; the comparison needs no preparation. */
	public static void prepare() {
	}

	/** Whether a screen's playlist has entries to expand at EXPAND time (track type "playlist"). */
	public static boolean isExpandable(Context context, int trackTypesResId, int trackFilesResId) {
		// The files array is not consulted: a single entry whose type resolves to PLAYLIST is
		// enough.
		for(String type : context.getResources().getStringArray(trackTypesResId)) {
			if(AudioItem.TrackType.fromName(type) == AudioItem.TrackType.PLAYLIST)
				return true;
		}
		return false;
	}

	public int size() {
		return items.size();
	}

	public AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	public String getUri(int index) {
		AudioItem item = getItem(index);
		return (item != null) ? item.uri : null;
	}

	public boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int index) {
		currentIndex = index;
	}

	public boolean isCurrentIndex(int index) {
		// The -1 check keeps the no-current-track state from matching an index of -1.
		return index != -1 && index == currentIndex;
	}

	public AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	public int indexOf(AudioItem item) {
		return items.indexOf(item);
	}

	public int indexOfUri(String uri) {
		for(int i = 0; i < items.size(); ++i) {
			// A null uri matches nothing, so the result is -1 even when some track's uri is null.
			if(uri != null && uri.equals(items.get(i).uri))
				return i;
		}
		return -1;
	}

	/**
	 * Moves to the next track: a random other one when shuffling, else the following one. When
	 * the track ended, repeat one stays on it, and past the last track only repeat all starts
	 * over; returns false when there is no next track.
	 */
	public boolean next(AdvanceReason reason) {
		if(items.isEmpty())
			return false;
		// Repeat one keeps the same index, and true tells the caller to play that track again. A
		// manual skip does not stop here.
		if(reason == AdvanceReason.TRACK_ENDED && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex))
			return true;
		// Shuffle never runs out of tracks: it returns true whatever the repeat mode.
		if(shuffleMode == ShuffleMode.SHUFFLE && items.size() > 1) {
			// Picks among the size-1 other tracks and steps over the current one. With 4 tracks at
			// index 2, nextInt(3) gives 0, 1 or 2, which map to 0, 1 or 3, so the same track never
			// comes twice in a row.
			int index = random.nextInt(items.size() - 1);
			currentIndex = (index >= currentIndex) ? index + 1 : index;
			return true;
		}
		// In sequence, step forward while a following track exists; from -1 this lands on 0.
		if(currentIndex + 1 < items.size()) {
			currentIndex++;
			return true;
		}
		// When the last track ends on its own with repeat off, the walk stops here and the index
		// stays on that last track. Repeat all, or a manual skip, wraps to 0.
		if(reason == AdvanceReason.TRACK_ENDED && repeatMode == RepeatMode.OFF)
			return false;
		currentIndex = 0;
		return true;
	}

	public void previous() {
		// Steps back, wrapping from the first track (or from -1) to the last; an empty list leaves
		// the index alone.
		if(!items.isEmpty())
			currentIndex = (currentIndex > 0) ? currentIndex - 1 : items.size() - 1;
	}

	/** Whether both describe the same playlist: same id and the same track addresses. */
	public boolean matches(Playlist other) {
		// The ids must both be null or be equal, and the sizes must match, before the tracks are
		// compared pairwise in order.
		if(other == null || (id == null ? other.id != null : !id.equals(other.id)) || other.size() != size())
			return false;
		for(int i = 0; i < items.size(); ++i) {
			if(!items.get(i).isSameAs(other.items.get(i)))
				return false;
		}
		return true;
	}

	/** Whether this is that very object. */
	public boolean isIdentical(Playlist other) {
		return this == other;
	}

	/**
	 * Builds a Playlist from a screen's four track arrays; EXPAND replaces each "playlist" entry by
	 * the tracks of the .pls or .m3u file it names.
	 */
	public static class PlaylistExpander {
		/**
		 * Matches File1=..., Title1=... and Length1=... in any letter case. Group 1 is the key,
		 * group 2 the entry number and group 3 the value.
		 */
		private static final Pattern PLS_LINE = Pattern.compile("(File|Title|Length)(\\d+)=(.*)", Pattern.CASE_INSENSITIVE);

		public String path;
		public String ownerClassName;
		public String description;
		public String author;
		public String category;
		public String artwork;
		public String genre;
		public String link;
		public String artist;
		public String album;
		public String lastUpdated;
		public String root;
		public String mode;
		public String extra;
		public String tracks, defaultFile, defaultTitle, defaultDescription, defaultTrackType, creator, info, annotation, version, timestamp,
				copyright, language, baseUrl, pattern, prefix, suffix, files, titles, descriptions, trackTypes,
				namePrefix, nameSuffix, urlPrefix, urlSuffix, lastChecked, expires, adHocCounter, createdTimeMillis, mimeType, location,
				baseDir, titleDir, urlDir, typeDir, country, position, extras, created, type, source;
		/**
		 * Copied into the built playlist; expandMode is not.
		 */
		public int currentIndex = -1;
		public ExpandMode expandMode;
		public RepeatMode repeatMode = RepeatMode.OFF;
		public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;

		public String name;
		private final List<AudioItem> items = new ArrayList<AudioItem>();
		/**
		 * These flags are volatile, so a cancel from another thread is seen by the loops in expand
		 * and addEntries, and other threads can read the state without locking.
		 */
		private volatile boolean started;
		private volatile boolean running;
		private volatile boolean cancelled;
		private volatile boolean failed;

		public PlaylistExpander(Context context) {
			this.name = null;
		}

		public PlaylistExpander(String id, String name) {
			// This value becomes both the id and the folder of the built playlist.
			this.path = id;
			this.name = name;
		}

		/** Adds the tracks of the arrays as they are. */
		public PlaylistExpander addTracks(Context context, int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId) {
			Resources resources = context.getResources();
			String[] files = resources.getStringArray(filesResId);
			String[] titles = resources.getStringArray(titlesResId);
			String[] descriptions = resources.getStringArray(descriptionsResId);
			String[] trackTypes = resources.getStringArray(trackTypesResId);
			// The four arrays are parallel: entry i of each describes track i, and the others must
			// be at least as long as files. Playlist entries are added as plain items here and are
			// not expanded.
			for(int i = 0; i < files.length; ++i)
				items.add(new AudioItem(files[i], titles[i], descriptions[i], AudioItem.TrackType.fromName(trackTypes[i])));
			return this;
		}

		/** Adds the tracks, fetching each playlist entry over HTTP; an entry that can't be read stops it, and build then gives null. */
		public PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
			// started never goes back to false, so isPending stays false once expand has begun,
			// even after it ends.
			started = true;
			running = true;
			try {
				// A cancel stops before the next entry. Tracks added so far remain, and build
				// still returns them.
				for(int i = 0; i < files.length && !cancelled; ++i) {
					AudioItem.TrackType type = AudioItem.TrackType.fromName(trackTypes[i]);
					// Plain entries keep their array order, and a playlist entry's tracks are
					// inserted at that entry's position.
					if(type != AudioItem.TrackType.PLAYLIST) {
						items.add(new AudioItem(files[i], titles[i], descriptions[i], type));
						continue;
					}
					try {
						addEntries(files[i], titles[i], descriptions[i]);
					} catch(IOException e) {
						e.printStackTrace();
						// failed makes build return null, which discards every track added before
						// the failure.
						failed = true;
						break;
					}
				}
			} finally {
				// running is reset in finally, so isRunning ends false even when an unchecked
				// exception escapes.
				running = false;
			}
			return this;
		}

		/** Reads a .pls ([playlist], FileN/TitleN/LengthN) or .m3u (#EXTINF:length,title then the address) file; length -1 is a live stream. */
		private void addEntries(String url, String title, String description) throws IOException {
			HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
			// 30 s to connect and 60 s per read. A timeout throws IOException, which fails the
			// whole expansion.
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(60000);
			// Entries are keyed by number and sorted by the TreeMap, so .pls tracks come out in
			// FileN order whatever order the lines had. Each value holds address, title and
			// length.
			TreeMap<Integer, String[]> entries = new TreeMap<Integer, String[]>();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
				boolean pls = false;
				String[] extinf = null;
				String line;
				// A cancel stops the reading but keeps the entries read so far, and they are still
				// added.
				while((line = reader.readLine()) != null && !cancelled) {
					line = line.trim();
					Matcher matcher = PLS_LINE.matcher(line);
					// After [playlist], bare lines are no longer taken as addresses.
					if(line.equalsIgnoreCase("[playlist]")) {
						pls = true;
					} else if(matcher.matches()) {
						// All lines with the same number fill one entry: File2=a followed by
						// Title2=b gives entry 2 = {a, b, null}.
						int number = Integer.parseInt(matcher.group(2));
						String[] entry = entries.get(number);
						if(entry == null)
							entries.put(number, entry = new String[3]);
						String key = matcher.group(1);
						// Any key other than File or Title is Length and goes in slot 2.
						entry["File".equalsIgnoreCase(key) ? 0 : "Title".equalsIgnoreCase(key) ? 1 : 2] = matcher.group(3).trim();
					} else if(line.startsWith("#EXTINF:")) {
						int comma = line.indexOf(',');
						// "#EXTINF:-1,News" gives {"-1", "News"}. Without a comma, everything
						// after the prefix is the length and the title stays null.
						extinf = (comma < 0) ? new String[]{line.substring(8), null} : new String[]{line.substring(8, comma), line.substring(comma + 1)};
					} else if(!pls && line.length() > 0 && !line.startsWith("#")) {
						// An address line takes the next number and the last #EXTINF seen before
						// it, if any. That #EXTINF is then used up.
						entries.put(entries.size() + 1, new String[]{line, extinf != null ? extinf[1] : null, extinf != null ? extinf[0] : null});
						extinf = null;
					}
				}
				reader.close();
			} finally {
				connection.disconnect();
			}
			for(String[] entry : entries.values()) {
				// A number that had only Title or Length lines has no address and is skipped.
				if(entry[0] == null)
					continue;
				// A missing or empty title falls back to the playlist entry's own title, and every
				// track gets that entry's description.
				String entryTitle = (entry[1] != null && entry[1].length() > 0) ? entry[1] : title;
				// Only a length of exactly "-1" marks a live stream; any other length, or none,
				// makes a file.
				AudioItem.TrackType type = "-1".equals(entry[2]) ? AudioItem.TrackType.STREAM : AudioItem.TrackType.FILE;
				items.add(new AudioItem(entry[0], entryTitle, description, type));
			}
		}

		public Playlist build() {
			if(failed)
				return null;
			Playlist playlist = new Playlist();
			playlist.id = path;
			playlist.name = name;
			playlist.folder = path;
			playlist.ownerClassName = ownerClassName;
			playlist.description = description;
			playlist.author = author;
			playlist.category = category;
			playlist.artwork = artwork;
			playlist.genre = genre;
			playlist.link = link;
			playlist.artist = artist;
			playlist.album = album;
			playlist.lastUpdated = lastUpdated;
			playlist.root = root;
			playlist.mode = mode;
			playlist.extra = extra;
			playlist.tracks = tracks;
			playlist.defaultFile = defaultFile;
			playlist.defaultTitle = defaultTitle;
			playlist.defaultDescription = defaultDescription;
			playlist.defaultTrackType = defaultTrackType;
			playlist.creator = creator;
			playlist.info = info;
			playlist.annotation = annotation;
			playlist.version = version;
			playlist.timestamp = timestamp;
			playlist.copyright = copyright;
			playlist.language = language;
			playlist.baseUrl = baseUrl;
			playlist.pattern = pattern;
			playlist.prefix = prefix;
			playlist.suffix = suffix;
			playlist.files = files;
			playlist.titles = titles;
			playlist.descriptions = descriptions;
			playlist.trackTypes = trackTypes;
			playlist.namePrefix = namePrefix;
			playlist.nameSuffix = nameSuffix;
			playlist.urlPrefix = urlPrefix;
			playlist.urlSuffix = urlSuffix;
			playlist.lastChecked = lastChecked;
			playlist.expires = expires;
			playlist.adHocCounter = adHocCounter;
			playlist.createdTimeMillis = createdTimeMillis;
			playlist.mimeType = mimeType;
			playlist.location = location;
			playlist.baseDir = baseDir;
			playlist.titleDir = titleDir;
			playlist.urlDir = urlDir;
			playlist.typeDir = typeDir;
			playlist.country = country;
			playlist.position = position;
			playlist.extras = extras;
			playlist.created = created;
			playlist.type = type;
			playlist.source = source;
			// currentIndex is copied as set and is not checked against the number of tracks.
			playlist.currentIndex = currentIndex;
			playlist.repeatMode = repeatMode;
			playlist.shuffleMode = shuffleMode;
			// Both lists hold the same AudioItem objects.
			playlist.items.addAll(items);
			return playlist;
		}

		public void cancel() {
			cancelled = true;
		}

		public boolean isCancelled() {
			return cancelled;
		}

		public boolean isPending() {
			return !started && !cancelled;
		}

		public boolean isRunning() {
			return running;
		}
	}

	/**
	 * Reads and writes a Playlist as JSON in the app's files, with the time it was saved.
	 */
	public static class PlaylistLoader {
		public enum LoaderState { PENDING, LOADING, SAVING, DONE, FAILED, CANCELLED }

		/**
		 * volatile, so another thread can read the progress or set CANCELLED while load runs.
		 */
		public volatile LoaderState state = LoaderState.PENDING;
		public long timestamp;

		private Playlist playlist;
		private JSONObject json;

		public PlaylistLoader() {
		}

		public PlaylistLoader(Playlist playlist) {
			this.playlist = playlist;
		}

		/** Reads the file; a missing file throws FileNotFoundException, an unreadable one IOException. */
		public void load(Context context, String filename) throws IOException {
			state = LoaderState.LOADING;
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(filename), "UTF-8"));
				StringBuilder text = new StringBuilder();
				String line;
				// Setting state to CANCELLED from elsewhere stops the read. load then returns with
				// state left at CANCELLED and json unchanged.
				while((line = reader.readLine()) != null && state != LoaderState.CANCELLED)
					text.append(line).append('\n');
				reader.close();
				if(state == LoaderState.CANCELLED)
					return;
				json = new JSONObject(text.toString());
				// A file without a timestamp counts as unreadable: the JSONException is turned
				// into an IOException below.
				timestamp = json.getLong("timestamp");
			} catch(JSONException e) {
				// Every failure sets FAILED before the exception leaves, so callers can check
				// isFailed afterwards.
				state = LoaderState.FAILED;
				throw new IOException(e);
			} catch(IOException e) {
				state = LoaderState.FAILED;
				throw e;
			}
			state = LoaderState.DONE;
		}

		/** The playlist read by load. */
		public Playlist createPlaylist(Context context) {
			// Call only after a successful load, since json is null until then.
			Playlist result = new Playlist();
			// A missing key gives null. This matches save, where org.json's put with a null value
			// leaves the key out.
			result.id = json.optString("id", null);
			result.name = json.optString("name", null);
			result.folder = json.optString("folder", null);
			result.ownerClassName = json.optString("ownerClassName", null);
			result.description = json.optString("description", null);
			result.author = json.optString("author", null);
			result.category = json.optString("category", null);
			result.artwork = json.optString("artwork", null);
			// currentIndex, the repeat and shuffle modes and the other descriptive fields are not
			// stored, so they start at their defaults.
			JSONArray tracks = json.optJSONArray("items");
			for(int i = 0; tracks != null && i < tracks.length(); ++i) {
				JSONObject track = tracks.optJSONObject(i);
				// optString without a default gives "" for a missing type, and that empty string
				// goes to fromName as is.
				AudioItem item = new AudioItem(track.optString("uri", null), track.optString("title", null),
						track.optString("description", null), AudioItem.TrackType.fromName(track.optString("type")));
				item.album = track.optString("album", null);
				item.artist = track.optString("artist", null);
				item.year = track.optString("year", null);
				result.items.add(item);
			}
			return result;
		}

		public void save(Context context, String filename) throws IOException {
			state = LoaderState.SAVING;
			try {
				JSONObject out = new JSONObject();
				// The same timestamp goes into the file and stays in the field.
				timestamp = System.currentTimeMillis();
				out.put("timestamp", timestamp);
				out.put("id", playlist.id);
				out.put("name", playlist.name);
				out.put("folder", playlist.folder);
				out.put("ownerClassName", playlist.ownerClassName);
				out.put("description", playlist.description);
				out.put("author", playlist.author);
				out.put("category", playlist.category);
				out.put("artwork", playlist.artwork);
				JSONArray tracks = new JSONArray();
				for(AudioItem item : playlist.items) {
					JSONObject track = new JSONObject();
					track.put("uri", item.uri);
					track.put("title", item.title);
					track.put("description", item.description);
					track.put("type", item.type.name());
					track.put("album", item.album);
					track.put("artist", item.artist);
					track.put("year", item.year);
					tracks.put(track);
				}
				out.put("items", tracks);
				// MODE_PRIVATE replaces any earlier file of that name.
				OutputStream stream = context.openFileOutput(filename, Context.MODE_PRIVATE);
				stream.write(out.toString().getBytes("UTF-8"));
				stream.close();
			} catch(JSONException e) {
				state = LoaderState.FAILED;
				throw new IOException(e);
			} catch(IOException e) {
				state = LoaderState.FAILED;
				throw e;
			}
			state = LoaderState.DONE;
		}

		public boolean isCancelled() {
			return state == LoaderState.CANCELLED;
		}

		public boolean isFailed() {
			return state == LoaderState.FAILED;
		}

		public boolean isPending() {
			return state == LoaderState.PENDING;
		}

		public boolean isRunning() {
			return state == LoaderState.LOADING || state == LoaderState.SAVING;
		}
	}
}
