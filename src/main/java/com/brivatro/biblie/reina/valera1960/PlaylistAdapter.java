/*
 * Binds the tracks of a Playlist into RecyclerView rows built from a given layout. Each row shows
 * a title and description. Only the current row shows a state icon: a pause picture when paused, a
 * play picture otherwise, and nothing when stopped. Taps and context-menu requests pass the
 * holder's current adapter position to the two listeners, and setPlaylist swaps the list and
 * redraws every row.
 */
package com.brivatro.biblie.reina.valera1960;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows a playlist's tracks, one row each from the screen's row layout: title, description and,
 * on the current track, whether it plays or is paused. A tap and a long press go to the screen.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public interface OnTrackClickListener {
		void onTrackClick(int position);
	}

	public interface ContextMenuListener {
		void onCreateTrackContextMenu(ContextMenu menu, int position);
	}

	private final Context context;
	private final OnTrackClickListener trackClickListener;
	private final ContextMenuListener contextMenuListener;
	private final int rowLayoutResId;
	/**
	 * May be null, which shows an empty list; onBindViewHolder is then never called.
	 */
	private Playlist playlist;

	public PlaylistAdapter(Context context, OnTrackClickListener trackClickListener, ContextMenuListener contextMenuListener, Playlist playlist, int rowLayoutResId) {
		this.context = context;
		this.trackClickListener = trackClickListener;
		this.contextMenuListener = contextMenuListener;
		this.playlist = playlist;
		this.rowLayoutResId = rowLayoutResId;
	}

	public Object getItem(int position) {
		return (playlist != null) ? playlist.getItem(position) : null;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		// Redraws all rows, since the new playlist may differ anywhere.
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return (playlist != null) ? playlist.size() : 0;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(rowLayoutResId, parent, false)) {
		};
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The position is read at tap time, not when the row is created, so recycled rows
				// report the track they show now. While a row is being removed it is
				// RecyclerView.NO_POSITION (-1), and that value is passed on as is.
				trackClickListener.onTrackClick(holder.getAdapterPosition());
			}
		});
		holder.itemView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
				// Same position rule as the tap. Both listeners are called without a null check,
				// so they must be set.
				contextMenuListener.onCreateTrackContextMenu(menu, holder.getAdapterPosition());
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		AudioItem item = playlist.getItem(position);
		((TextView)holder.itemView.findViewById(R.id.title_text)).setText(item.title);
		((TextView)holder.itemView.findViewById(R.id.description_text)).setText(item.description);

		ImageView stateView = (ImageView)holder.itemView.findViewById(R.id.row_state);
		// Rows other than the current one count as stopped, so their icon is hidden.
		AudioService.PlaybackState state = playlist.isCurrentIndex(position) ? playlist.playbackState : AudioService.PlaybackState.Stopped;
		// Paused shows the pause picture; playing, or any other state, shows play.
		stateView.setImageResource(state == AudioService.PlaybackState.Paused ? R.drawable.pause : R.drawable.play);
		// INVISIBLE keeps the icon's space, so the row text does not shift when the current track
		// changes.
		stateView.setVisibility(state == AudioService.PlaybackState.Stopped ? View.INVISIBLE : View.VISIBLE);
		// The activated state marks the current row even while playback is stopped.
		holder.itemView.setActivated(playlist.isCurrentIndex(position));
	}
}
