/*
 * Lists device or downloaded songs as rows with a cover, title and artist, and offers per-row
 * actions through bottom sheets: play, add to or remove from a playlist, queue, share, YouTube
 * search, delete, and set as ringtone, notification or alarm sound. Two list references are kept:
 * allSongs is the full list and songs is what is shown, either the same object or a filter result,
 * and removals touch both only when they differ. A row tap reports the song's index in allSongs to
 * the ProgressListener, which also gets onError when a content delete throws and onBegin when a
 * playlist empties. onActivityResult finishes a delete that needed a second step, using the row
 * saved in selectedPosition.
 */
package com.wellalia.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.squareup.picasso.Picasso;
import com.wellalia.interfaces.ProgressListener;
import com.wellalia.item.PlaylistItem;
import com.wellalia.item.TrackItem;
import com.wellalia.rabiulawal.PlayerService;
import com.wellalia.rabiulawal.R;
import com.wellalia.utils.AppConfig;
import com.wellalia.utils.EventBusHelper;
import com.wellalia.utils.PlaylistDatabase;
import com.wellalia.utils.SongActions;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.io.File;
import java.util.ArrayList;

/**
 * The caller's list is held by reference, not copied, so every removal made here also changes the
 * caller's list.
 */
public class OfflineSongsAdapter extends RecyclerView.Adapter {

    /**
     * Compared with "downloads" and with the playlist string resource to pick which sheet entries
     * show and which delete and playlist branch runs; any other value takes the default branches.
     */
    String listType;
    ArrayList songs;
    ArrayList allSongs;
    ProgressListener listener;
    Context context;
    PlaylistDatabase playlistStore;
    SongActions songActions;
    OfflineSongFilter filter;
    /**
     * Row of the delete in progress; confirmDelete stores it before deleting and onActivityResult
     * removes that same row once the result arrives.
     */
    int selectedPosition = 0;
    /**
     * Request codes handed to listener.onError after a content delete throws; onActivityResult
     * matches results against them, with 11 dropping the row directly and 12 running the content
     * delete again first.
     */
    int requestCodeFile = 11;
    int requestCodeMedia = 12;


    /**
     * Filters on getTitle(), the same value bound as the row title, by lowercased substring. An
     * empty constraint restores the full allSongs list.
     */
    private class OfflineSongFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Called by Filter off the main thread; the constraint must not be null, since
            // toString is called on it.
            CharSequence filterString = constraint.toString().toLowerCase();
            FilterResults fResults = new FilterResults();
            // Example: typing "Love" becomes "love" and keeps titles such as "Lovely Day" and
            // "Endless LOVE", while "Glove" also matches because any substring counts.
            if(filterString.toString().length() > 0){
                // This is a fresh list, so a row deleted from a filtered view is removed from
                // allSongs as well.
                ArrayList filteredList = new ArrayList();
                // Every title in allSongs must be non-null, since toLowerCase is called on it.
                for (int i=0 ,j = allSongs.size() ; i < j; i++){
                    if(((TrackItem) allSongs.get(i)).getTitle().toLowerCase().contains(filterString)){
                        filteredList.add(allSongs.get(i));
                    }
                }
                fResults.count = filteredList.size();
                fResults.values = filteredList;
            }else{
                // An empty constraint hands back the allSongs object itself, so songs becomes
                // identical to allSongs again; the delete code checks that identity to know
                // whether one removal or two is needed.
                synchronized(this){
                    fResults.values = allSongs;
                    fResults.count = allSongs.size();
                }
            }

            return fResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread; replacing songs changes what getItemCount, getSong and
            // every bound position refer to.
            songs = (ArrayList) results.values;
            notifyDataSetChanged();
        }
    }

    class OfflineSongViewHolder extends RecyclerView.ViewHolder {
        TextView title, artist;
        RelativeLayout container;
        EqualizerView equalizer;
        ImageView cover,optionsButton;

        OfflineSongViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.ll_off_songlist);
            title = view.findViewById(R.id.tv_off_songlist_name);
            equalizer = view.findViewById(R.id.equalizer_view_off);
            artist = view.findViewById(R.id.tv_off_songlist_art);
            cover = view.findViewById(R.id.iv_off_songlist);
            optionsButton = view.findViewById(R.id.iv_off_songlist_option);
        }
    }

    /**
     * songs and allSongs start as the same object, so no filter is active until getFilter is used
     * with non-empty text. The PlaylistDatabase opened here stays open until releaseDatabase is
     * called.
     */
    public OfflineSongsAdapter(Context context, ArrayList songs, ProgressListener listener, String listType) {
        this.songs = songs;
        this.allSongs = songs;
        this.context = context;
        this.listType = listType;
        this.listener = listener;
        songActions = new SongActions(context);
        playlistStore = new PlaylistDatabase(this.context);
    }

    private void showDeleteSheet(final int position) {
        // context must be an Activity for this cast. The delete confirmation reuses the logout
        // sheet layout and relabels its title, text and button with the delete strings.
        final View view = ((Activity) context).getLayoutInflater().inflate(R.layout.layout_bottom_logout, null);
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        bottomSheetDialog.setContentView(view);
        // Clears the background of the sheet's container so that only the inflated layout's own
        // background shows.
        bottomSheetDialog.getWindow().findViewById(com.google.android.material.R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        bottomSheetDialog.show();
        final MaterialButton btnDelete = bottomSheetDialog.findViewById(R.id.btn_bottom_logout);
        final MaterialButton button = bottomSheetDialog.findViewById(R.id.btn_bottom_cancel);
        TextView tv = bottomSheetDialog.findViewById(R.id.tv1);
        TextView tv2 = bottomSheetDialog.findViewById(R.id.tv2);
        btnDelete.setText(context.getString(R.string.delete));
        tv.setText(context.getString(R.string.delete));
        tv2.setText(context.getString(R.string.sure_delete_playlist));
        // position is fixed when this sheet opens and is passed unchanged to confirmDelete.
        btnDelete.setOnClickListener(v -> confirmDelete(bottomSheetDialog, position, v));
        button.setOnClickListener(v -> dismissSheet(bottomSheetDialog, v));
    }

    /**
     * getUrl() holds the file path here. Duration and artist are read from the file, then it is
     * registered in MediaStore as ringtone, notification, alarm and music at once.
     */
    private void setAsAlarm(TrackItem song) {

        // getUrl() must be a plain file path here, not a content URI, since it is opened as a File
        // and stored in the DATA column.
        String mPath = song.getUrl();
        File file = new File(mPath);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(file.getAbsolutePath());
        String songname = file.getName();
        String durationstr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        String artistname = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        // A failed release is only logged; the duration and artist strings have already been read.
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, mPath);
        // The stored title is the file name with its extension, not a title tag read from the
        // file.
        values.put(MediaStore.MediaColumns.TITLE, songname);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.ARTIST, artistname);
        values.put(MediaStore.MediaColumns.DURATION, durationstr);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);

        // Any existing MediaStore row with the same path is deleted before the insert, so choosing
        // the same file again leaves one entry for it instead of adding another.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
        Uri newUri = context.getContentResolver().insert(uri, values);
        // Writing the default sound needs the write-settings grant that applySetAs checks before
        // any of these setters runs.
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, newUri);
        Toast.makeText(context, context.getString(R.string.alarm_set), Toast.LENGTH_SHORT).show();

    }

    /**
     * Same steps as setAsAlarm; only the RingtoneManager type, TYPE_RINGTONE, and the toast text
     * differ.
     */
    private void setAsRingtone(TrackItem song) {

        String mPath = song.getUrl();
        File file = new File(mPath);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(file.getAbsolutePath());
        String songname = file.getName();
        String durationstr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        String artistname = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, mPath);
        values.put(MediaStore.MediaColumns.TITLE, songname);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.ARTIST, artistname);
        values.put(MediaStore.MediaColumns.DURATION, durationstr);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);

        Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
        Uri newUri = context.getContentResolver().insert(uri, values);
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
        Toast.makeText(context, context.getString(R.string.ringtone_set), Toast.LENGTH_SHORT).show();

    }

    /**
     * Same steps as setAsAlarm; only the RingtoneManager type, TYPE_NOTIFICATION, and the toast
     * text differ.
     */
    private void setAsNotification(TrackItem song) {

        String mPath = song.getUrl();
        File file = new File(mPath);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(file.getAbsolutePath());
        String songname = file.getName();
        String durationstr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        String artistname = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, mPath);
        values.put(MediaStore.MediaColumns.TITLE, songname);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.ARTIST, artistname);
        values.put(MediaStore.MediaColumns.DURATION, durationstr);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);

        Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
        Uri newUri = context.getContentResolver().insert(uri, values);
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, newUri);
        Toast.makeText(context, context.getString(R.string.noti_set), Toast.LENGTH_SHORT).show();

    }

    @Override
    public OfflineSongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is a single view type, so every row is built from this one layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_offline_songs, parent, false);
        return new OfflineSongViewHolder(view);
    }

    /**
     * The filter is created on the first call and the same instance is returned afterwards, so
     * every search goes through one OfflineSongFilter.
     */
    public Filter getFilter() {
        if(filter == null){
            filter = new OfflineSongFilter();
        }
        return filter;
    }

    @Override
    public int getItemCount() {
        // Counts the shown list, which is the filter result while a search is active.
        return songs.size();
    }

    /**
     * Closes the PlaylistDatabase opened in the constructor, and close errors are only logged.
     * Playlist removal and download deletion go through this store, so it should be called only
     * when the adapter is no longer used.
     */
    public void releaseDatabase(){
        try{
            playlistStore.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Positions index the shown list, not allSongs.
     */
    public TrackItem getSong(int position){
        return (TrackItem) songs.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSongHolder((OfflineSongViewHolder) holder,position);
    }

    public void bindSongHolder(OfflineSongViewHolder holder, int position){
        holder.title.setText(((TrackItem) songs.get(position)).getTitle());
        // The song is read through getAdapterPosition rather than the bound position; getImage()
        // is parsed as a Uri and loaded at 300 by 300 pixels with a placeholder until it arrives.
        Picasso.get().load(Uri.parse(((TrackItem) songs.get(holder.getAdapterPosition())).getImage())).resize(300, 300).placeholder(R.drawable.placeholder_song).into(holder.cover);
        // The equalizer shows only while PlayerService is playing and the row's id equals that of
        // the AppConfig.playQueue entry at index AppConfig.playPosition. Every other row shows the
        // cover.
        if (PlayerService.isPlaying() && ((TrackItem) AppConfig.playQueue.get(AppConfig.playPosition)).getId().equals(((TrackItem) songs.get(position)).getId())) {
            // AppConfig.playPosition has to be a valid index into AppConfig.playQueue whenever the
            // service reports playing, or the check above throws.
            holder.cover.setVisibility(View.INVISIBLE);
            holder.equalizer.setVisibility(View.VISIBLE);
            holder.equalizer.animateBars();
        } else {
            holder.cover.setVisibility(View.VISIBLE);
            holder.equalizer.setVisibility(View.GONE);
            holder.equalizer.stopBars();
        }
        holder.artist.setText(((TrackItem) songs.get(position)).getArtist());

        // Listeners are set again on every bind and read the row through getAdapterPosition at tap
        // time, so they still point at the right song after rows above it are removed.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isDownloadsList is rewritten on every row tap and is true only when this list is
                // "downloads". The options sheet reads it to hide the queue entry.
                AppConfig.isDownloadsList = listType.equals("downloads");
                // The index passed on is the song's place in allSongs, found by id. Example: with
                // allSongs ids a, b and c filtered down to c alone, tapping row 0 reports 2.
                listener.onProgress(findSongIndex(((TrackItem) songs.get(holder.getAdapterPosition())).getId()));
            }
        });

        holder.optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOfflineSongOptions(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The rules below only hide or relabel entries, so several can apply to one list; in a
     * downloads list, for example, the queue entry is hidden both by the first rule and by the
     * AppConfig check.
     */
    private void showOfflineSongOptions(final int position) {
        final View view = ((Activity) context).getLayoutInflater().inflate(R.layout.layout_bottomsheet_songs_offline, null);
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.getWindow().findViewById(com.google.android.material.R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        bottomSheetDialog.show();
        final TextView tvAddPlaylist = bottomSheetDialog.findViewById(R.id.tv_option_add_playlist);
        final TextView tvAddQueue = bottomSheetDialog.findViewById(R.id.tv_option_add_queue);
        final TextView tvYoutube = bottomSheetDialog.findViewById(R.id.tv_option_youtube);
        final TextView tvSetAs = bottomSheetDialog.findViewById(R.id.tv_option_setas);
        final TextView tvDelete = bottomSheetDialog.findViewById(R.id.tv_option_delete);
        final TextView tvShare = bottomSheetDialog.findViewById(R.id.tv_option_share);
        // With set-as, queue and playlist gone in a downloads list, the YouTube entry's top margin
        // is set to 40 pixels.
        if (listType.equals("downloads")) {
            tvSetAs.setVisibility(View.GONE);
            tvAddQueue.setVisibility(View.GONE);
            tvAddPlaylist.setVisibility(View.GONE);
            bottomSheetDialog.findViewById(R.id.iv_options_queue).setVisibility(View.GONE);
            bottomSheetDialog.findViewById(R.id.iv_options_playlist).setVisibility(View.GONE);
            bottomSheetDialog.findViewById(R.id.iv_options_setas).setVisibility(View.GONE);
            ((ConstraintLayout.LayoutParams) tvYoutube.getLayoutParams()).topMargin = 40;
        }
        // Inside a playlist the add-to-playlist entry reads as remove. onPlaylistClicked checks
        // the same list type to decide which action runs.
        if (listType.equals(context.getString(R.string.playlist))) {
            tvAddPlaylist.setText(context.getString(R.string.remove));
            tvDelete.setVisibility(View.GONE);
            bottomSheetDialog.findViewById(R.id.iv_options_playlist).setVisibility(View.GONE);
            bottomSheetDialog.findViewById(R.id.iv_options_delete).setVisibility(View.GONE);
        }
        // Queueing is hidden whenever AppConfig.isOnlineQueue or AppConfig.isDownloadsList is set.
        if (AppConfig.isOnlineQueue || AppConfig.isDownloadsList) {
            tvAddQueue.setVisibility(View.GONE);
            bottomSheetDialog.findViewById(R.id.iv_options_queue).setVisibility(View.GONE);
        }
        if (!songActions.isYoutubeInstalled()) {
            tvYoutube.setVisibility(View.GONE);
            bottomSheetDialog.findViewById(R.id.iv_option_youtube).setVisibility(View.GONE);
        }
        // Every entry first dismisses this sheet and then acts on the position captured when the
        // sheet opened.
        tvAddPlaylist.setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View view) {
                onPlaylistClicked(bottomSheetDialog, position, view);
            }
        });
        tvAddQueue.setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View view) {
                addToQueue(bottomSheetDialog, position, view);
            }
        });
        tvDelete.setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View view) {
                onDeleteClicked(bottomSheetDialog, position, view);
            }
        });
        tvSetAs.setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View view) {
                onSetAsClicked(bottomSheetDialog, position, view);
            }
        });
        tvYoutube.setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View view) {
                searchOnYoutube(bottomSheetDialog, position, view);
            }
        });
        // The share entry shares the song through songActions.
        tvShare.setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View view) {
                onShareClicked(bottomSheetDialog, position, view);
            }
        });
    }

    /**
     * Completes a delete after listener.onError passed the request codes on. Code 11 only drops
     * the row from the lists, while code 12 runs the content delete again and drops the row only
     * when exactly one row was deleted. Other codes, and results other than RESULT_OK, do nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == requestCodeFile) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                // The entry is read from songs and removed from allSongs before songs.remove
                // shifts the positions; when both names hold the same object, the single remove is
                // enough.
                if (songs != allSongs) allSongs.remove(songs.get(selectedPosition));
                songs.remove(selectedPosition);
                notifyItemRemoved(selectedPosition);
                Toast.makeText(context, context.getResources().getString(R.string.file_deleted), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == requestCodeMedia) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                if (context.getContentResolver().delete(Uri.parse(((TrackItem) songs.get(selectedPosition)).getUrl()), null, null) == 1) {
                    if (songs != allSongs) allSongs.remove(songs.get(selectedPosition));
                    songs.remove(selectedPosition);
                    notifyItemRemoved(selectedPosition);
                    Toast.makeText(context, context.getResources().getString(R.string.file_deleted), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.error_file_delete), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Linear search for the first allSongs entry with this id; it returns 0 when none matches,
     * which is the same as the index of the first song.
     */
    private int findSongIndex(String id) {
        int j = 0;
        for (int i = 0, z = allSongs.size(); i < z; i++) {
            if (id.equals(((TrackItem) allSongs.get(i)).getId())) {
                j = i;
                break;
            }
        }
        return j;
    }

    /**
     * selectedPosition is saved before either branch runs, so onActivityResult can find the row if
     * the content delete has to be finished later.
     */
    private void confirmDelete(final BottomSheetDialog bottomSheetDialog, final int position, final View view) {
        bottomSheetDialog.dismiss();
        selectedPosition = position;
        if (listType.equals("downloads")) {
            // In a downloads list getUrl() and getImage() are file paths, one to the audio and one
            // to its cover.
            File file = new File(((TrackItem) songs.get(position)).getUrl());
            File cover = new File(((TrackItem) songs.get(position)).getImage());
            // When the audio file is already missing, the download record, the cover and the row
            // are all left in place.
            if (file.exists()) {
                if (listType.equals("downloads")) {
                    // The download record is removed by id before the audio and cover files are
                    // deleted.
                    playlistStore.deleteDownload(((TrackItem) songs.get(position)).getId());
                }
                file.delete();
                cover.delete();
                // Example: unfiltered, songs and allSongs are one list, so removing from both
                // would drop this row and then its neighbour; the identity check makes the removal
                // happen only once.
                if (songs != allSongs) allSongs.remove(songs.get(position));
                songs.remove(position);
                notifyItemRemoved(position);
            }
            Toast.makeText(context, context.getString(R.string.file_deleted), Toast.LENGTH_SHORT).show();
        } else {
            // Other lists hold content URIs in getUrl(). Exactly one deleted row counts as
            // success.
            try {
                if (context.getContentResolver().delete(Uri.parse(((TrackItem) songs.get(position)).getUrl()), null, null) == 1) {
                    if (songs != allSongs) allSongs.remove(songs.get(position));
                    songs.remove(position);
                    notifyItemRemoved(position);
                    Toast.makeText(context, context.getString(R.string.file_deleted), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, context.getString(R.string.error_file_delete), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // pass the failure on with the request codes handled in onActivityResult
                listener.onError(selectedPosition, e, requestCodeFile, requestCodeMedia);
            }
        }
    }

    private static void dismissSheet(final BottomSheetDialog bottomSheetDialog, final View view) {
        bottomSheetDialog.dismiss();
    }

    /**
     * In a playlist list the song is removed from the stored playlist by id and from the shown
     * rows, and listener.onBegin is called once no rows are left; in other lists the
     * add-to-playlist sheet from songActions opens instead.
     */
    private void onPlaylistClicked(final BottomSheetDialog bottomSheetDialog, final int position, final View view) {
        bottomSheetDialog.dismiss();
        if (listType.equals(context.getString(R.string.playlist))) {
            playlistStore.deletePlaylistSong(((TrackItem) songs.get(position)).getId(), false);
            songs.remove(position);
            notifyItemRemoved(position);
            Toast.makeText(context, context.getString(R.string.remove_from_playlist), Toast.LENGTH_SHORT).show();
            if (songs.size() == 0) {
                listener.onBegin();
            }
        } else {
            songActions.showAddToPlaylistSheet(((TrackItem) songs.get(position)), false);
        }
    }

    /**
     * The song is appended to AppConfig.playQueue as well as to the player queue. The track URI
     * comes from getUrl().
     */
    private void addToQueue(final BottomSheetDialog bottomSheetDialog, final int position, final View view) {
        bottomSheetDialog.dismiss();
        AppConfig.playQueue.add(songs.get(position));
        PlayerService.getInstance().addToQueue(Uri.parse(((TrackItem) songs.get(position)).getUrl()));
        // A sticky PlaylistItem with empty fields is posted, so subscribers that register later
        // still receive the latest one.
        EventBusHelper.getBus().postSticky(new PlaylistItem("", "", null));
    }

    private void onDeleteClicked(final BottomSheetDialog bottomSheetDialog, final int position, final View view) {
        bottomSheetDialog.dismiss();
        showDeleteSheet(position);
    }

    private void onSetAsClicked(BottomSheetDialog bottomSheetDialog, int position, View view) {
        bottomSheetDialog.dismiss();
        showSetAsSheet(position);
    }

    /**
     * Passes the getTitle() value to the YouTube app as a search query. The entry is shown only
     * when songActions reports YouTube installed.
     */
    private void searchOnYoutube(final BottomSheetDialog bottomSheetDialog, final int position, final View view) {
        bottomSheetDialog.dismiss();
        // FLAG_ACTIVITY_NEW_TASK lets the search start from any Context, not only from an
        // Activity.
        Intent intent = new Intent(Intent.ACTION_SEARCH);
        intent.setPackage("com.google.android.youtube");
        intent.putExtra("query", ((TrackItem) songs.get(position)).getTitle());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void onShareClicked(final BottomSheetDialog bottomSheetDialog, final int position, final View view) {
        bottomSheetDialog.dismiss();
        songActions.shareSong(((TrackItem) songs.get(position)), true);
    }

    /**
     * A type string that matches no case does nothing.
     */
    private void setAsByType(int position, String type) {
        switch (type) {
            case "ring":
                setAsRingtone((TrackItem) songs.get(position));
                break;
            case "noti":
                setAsNotification((TrackItem) songs.get(position));
                break;
            case "alarm":
                setAsAlarm((TrackItem) songs.get(position));
                break;
        }
    }

    private void applySetAs(int position, String type) {
        // Without the write-settings grant, the system page for granting it opens and the chosen
        // action is not run, so the entry has to be tapped again after granting.
        // Settings.System.canWrite needs API 23 or higher.
        if(!Settings.System.canWrite(context)){
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            context.startActivity(intent);
        }else{
            setAsByType(position, type);
        }
    }

    private void showSetAsSheet(int position){
        // Inflation goes through the LAYOUT_INFLATER_SERVICE, so this sheet does not cast context
        // to Activity; the sheet stays open after an entry is tapped.
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_audio_setas, null);
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.getWindow().findViewById(com.google.android.material.R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        bottomSheetDialog.show();
        final LinearLayout ring = bottomSheetDialog.findViewById(R.id.ll_set_ring);
        final LinearLayout noti = bottomSheetDialog.findViewById(R.id.ll_set_noti);
        final LinearLayout alarm = bottomSheetDialog.findViewById(R.id.ll_set_alarm);

        // Each row passes the type key that setAsByType maps to one of the three setters.
        ring.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applySetAs(position, "ring");
            }
        });

        noti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applySetAs(position, "noti");
            }
        });

        alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applySetAs(position, "alarm");
            }
        });
    }
}
