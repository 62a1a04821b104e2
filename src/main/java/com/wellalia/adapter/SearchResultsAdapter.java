/*
 * Renders search results as a vertical list of sections. Each section is a MediaCollection whose
 * type string picks a holder with a title, a view-all link and a horizontal nested RecyclerView of
 * songs, artists, albums, categories or playlists. getItemViewType maps that string to a view
 * type, onCreateViewHolder builds the matching holder, and onBindViewHolder gives it a fresh inner
 * adapter and wires its taps. A nested tap first writes the outer row to selectedPosition, then
 * passes the nested index and a section label to contentHelper.showInterstitialAd; contentHelper
 * was built with clickCallback, which turns that pair into a PlayerService start or an activity
 * launch. Song taps also rewrite the shared queue in AppConfig first, and view-all links push a
 * fragment onto the activity's back stack.
 */
package com.wellalia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellalia.fragment.AlbumFragment;
import com.wellalia.fragment.ArtistFragment3;
import com.wellalia.fragment.CategoryFragment;
import com.wellalia.fragment.SearchPlaylistFragment;
import com.wellalia.fragment.SongSearchFragment;
import com.wellalia.interfaces.MessageListener;
import com.wellalia.interfaces.PlaybackListener;
import com.wellalia.item.AudioItem;
import com.wellalia.item.CategoryItem;
import com.wellalia.item.MediaCollection;
import com.wellalia.item.PlaylistItem;
import com.wellalia.item.SongItem;
import com.wellalia.rabiulawal.PlayerService;
import com.wellalia.rabiulawal.R;
import com.wellalia.rabiulawal.SongByCatActivity;
import com.wellalia.rabiulawal.SongByServerPlaylistActivity;
import com.wellalia.utils.AppConfig;
import com.wellalia.utils.EventBusHelper;
import com.wellalia.utils.RecyclerItemClickListener;
import com.wellalia.utils.SongActions;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Search results list where each row is one section. Every element of items must be a
 * MediaCollection, and its url string picks the row layout and binding.
 */
public class SearchResultsAdapter extends RecyclerView.Adapter {

    /**
     * Must be an AppCompatActivity: the view-all handlers cast it to reach the support fragment
     * manager, and it also starts the player service and the detail activities.
     */
    Context context;
    /**
     * Held by reference, not copied, so rows follow changes to this list only after the caller
     * notifies the adapter.
     */
    ArrayList items;
    /**
     * Adapter position of the section row last tapped. clickCallback reads it to find which
     * section's nested list the tapped index belongs to, so it must be set before showInterstitialAd is
     * called.
     */
    int selectedPosition = 0;
    /**
     * Also answers isOnline for song taps, and it carries clickCallback, so it is the path every
     * nested tap takes to playback or navigation.
     */
    SongActions contentHelper;

    /**
     * The value 1 is unused. Any value not matched in onCreateViewHolder, including TYPE_UNKNOWN,
     * gets the progress-bar row.
     */
    final int TYPE_UNKNOWN = 0, TYPE_SONGS = 2, TYPE_ARTISTS = 3, TYPE_ALBUMS = 4, TYPE_CATEGORIES = 5, TYPE_PLAYLISTS = 6;

    /**
     * Nothing is read from items here; rows are read only when the RecyclerView asks for counts,
     * types and binds.
     */
    public SearchResultsAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
        // clickCallback is a field initializer, which Java runs before this constructor body, so
        // it is already assigned here.
        this.contentHelper = new SongActions(context, clickCallback);
    }


    /**
     * Example: a collection whose type is "albums" gives 4, so onCreateViewHolder builds an
     * AlbumsViewHolder; a type such as "videos" gives 0 and the row shows a progress bar.
     */
    @Override
    public int getItemViewType(int position) {
        // A switch on a String throws NullPointerException if getType() returns null. Any url other
        // than the five listed maps to TYPE_UNKNOWN.
        switch (((MediaCollection) items.get(position)).getType()) {
            case "songs":
                return TYPE_SONGS;
            case "artists":
                return TYPE_ARTISTS;
            case "albums":
                return TYPE_ALBUMS;
            case "categories":
                return TYPE_CATEGORIES;
            case "playlists":
                return TYPE_PLAYLISTS;
        }
        return TYPE_UNKNOWN;
    }

    /**
     * RecyclerView keeps recycled holders by view type, so a CategoriesViewHolder is only rebound
     * to another categories row, never to an artists row. This keeps each holder's typed adapter
     * field and its click wiring consistent.
     */
    @NonNull


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every section type inflates the same layout. Only the holder class differs, and
        // onBindViewHolder uses that class to choose the binding.
        if (viewType == TYPE_CATEGORIES) {
            // inflate this layout
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_ui_categories, parent, false);

            // return a new view holder instance
            return new CategoriesViewHolder(view);
        } else if (viewType == TYPE_ARTISTS) {
            // inflate this layout
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_ui_categories, parent, false);

            // return a new view holder instance
            return new ArtistsViewHolder(view);
        } else if (viewType == TYPE_ALBUMS) {
            // inflate this layout
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_ui_categories, parent, false);

            // return a new view holder instance
            return new AlbumsViewHolder(view);
        } else if (viewType == TYPE_PLAYLISTS) {
            // inflate this layout
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_ui_categories, parent, false);

            // return a new view holder instance
            return new PlaylistsViewHolder(view);
        } else if (viewType == TYPE_SONGS) {
            // inflate this layout
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_ui_categories, parent, false);

            // return a new view holder instance
            return new SongsViewHolder(view);
        }

        // inflate this layout
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progressbar, parent, false);

        // return a new view holder instance
        return new SearchResultsAdapter.ProgressViewHolder(view);
    }

    /**
     * Each branch reads its section from items at the holder's current position and casts it to
     * MediaCollection. Inside the anonymous click listeners, the parameter named position is the
     * nested index and hides this method's position.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Every bind rebuilds the title and inner adapter, since a recycled holder may show
        // another section. Touch listeners are added on the first bind only.
        if (holder instanceof CategoriesViewHolder) {
            // The touch listener stays on a recycled holder, so it is added only on the first bind.
            boolean firstBind = ((CategoriesViewHolder) holder).categoriesAdapter == null;
            ((CategoriesViewHolder) holder).titleView.setText(((MediaCollection) items.get(holder.getAbsoluteAdapterPosition())).getTitle());
            ((CategoriesViewHolder) holder).categoriesAdapter = new CategoryAdapter(((MediaCollection) items.get(holder.getAbsoluteAdapterPosition())).getCategories());
            ((CategoriesViewHolder) holder).recyclerView.setAdapter(((CategoriesViewHolder) holder).categoriesAdapter);
            // The listener captures the holder from its first bind, and that is the same object on
            // every rebind, so getAbsoluteAdapterPosition still names the row the holder shows
            // now.
            if (firstBind) ((CategoriesViewHolder) holder).recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The outer row position is stored here. The listener's own position is the
                    // index inside the nested list.
                    selectedPosition = holder.getAbsoluteAdapterPosition();
                    // This label must be the same resource string that clickCallback compares
                    // against, or none of its branches runs.
                    contentHelper.showInterstitialAd(position, context.getString(R.string.categories));
                }
            }));
            ((CategoriesViewHolder) holder).viewAllView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new fragment is created on each tap. The listener itself is set again on
                    // every bind, and setOnClickListener replaces the previous one, so only one is
                    // ever attached.
                    CategoryFragment myFragment = new CategoryFragment();
                    FragmentTransaction ft = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                    // hide current fragment
                    ft.hide(((AppCompatActivity) context).getSupportFragmentManager().findFragmentById(R.id.fragment));

                    // add new fragment
                    ft.add(R.id.fragment, myFragment, context.getString(R.string.categories));
                    // The back-stack name matches the tag, so Back pops this fragment and shows
                    // the hidden one again.
                    ft.addToBackStack(context.getString(R.string.categories));
                    // commit only schedules the transaction; the fragment appears on a later pass
                    // of the main thread.
                    ft.commit();
                }
            });
        } else if (holder instanceof ArtistsViewHolder) {
            // Same first-bind rule as categories, but the title is the fixed artist string, not
            // the collection's own title.
            boolean firstBind = ((ArtistsViewHolder) holder).artistsAdapter == null;
            {
                ((ArtistsViewHolder) holder).titleView.setText(context.getString(R.string.artist));
                ((ArtistsViewHolder) holder).artistsAdapter = new ArtistAdapter(((MediaCollection) items.get(holder.getAbsoluteAdapterPosition())).getArtists());
                ((ArtistsViewHolder) holder).recyclerView.setAdapter(((ArtistsViewHolder) holder).artistsAdapter);
                if (firstBind) ((ArtistsViewHolder) holder).recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        selectedPosition = holder.getAbsoluteAdapterPosition();
                        // The artist label sends clickCallback to its artist branch, which reads
                        // getArtists of the row stored in selectedPosition.
                        contentHelper.showInterstitialAd(position, context.getString(R.string.artist));

                    }
                }));
                ((ArtistsViewHolder) holder).viewAllView.setOnClickListener(this::onClickArtists);
            }
        } else if (holder instanceof AlbumsViewHolder) {
            // Same pattern again; AlbumsHomeAdapter is the only one of the four touch-listener
            // adapters that also takes the context.
            boolean firstBind = ((AlbumsViewHolder) holder).albumsAdapter == null;
            {
                ((AlbumsViewHolder) holder).titleView.setText(context.getString(R.string.albums));
                ((AlbumsViewHolder) holder).albumsAdapter = new AlbumsHomeAdapter(context, ((MediaCollection) items.get(holder.getAbsoluteAdapterPosition())).getAlbums());
                ((AlbumsViewHolder) holder).recyclerView.setAdapter(((AlbumsViewHolder) holder).albumsAdapter);
                if (firstBind) ((AlbumsViewHolder) holder).recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        selectedPosition = holder.getAbsoluteAdapterPosition();
                        // selectedPosition is written first, so clickCallback finds the albums row
                        // when it reads the tapped album.
                        contentHelper.showInterstitialAd(position, context.getString(R.string.albums));


                    }
                }));
                ((AlbumsViewHolder) holder).viewAllView.setOnClickListener(this::onClickAlbums);
            }
        } else if (holder instanceof PlaylistsViewHolder) {
            // Same pattern with PlaylistHomeAdapter. The playlist string serves as the nested-tap
            // label, the view-all fragment tag and the key clickCallback matches.
            boolean firstBind = ((PlaylistsViewHolder) holder).playlistsAdapter == null;
            {
                ((PlaylistsViewHolder) holder).titleView.setText(context.getString(R.string.playlist));
                ((PlaylistsViewHolder) holder).playlistsAdapter = new PlaylistHomeAdapter(((MediaCollection) items.get(holder.getAbsoluteAdapterPosition())).getPlaylists());
                ((PlaylistsViewHolder) holder).recyclerView.setAdapter(((PlaylistsViewHolder) holder).playlistsAdapter);
                if (firstBind) ((PlaylistsViewHolder) holder).recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        selectedPosition = holder.getAbsoluteAdapterPosition();
                        contentHelper.showInterstitialAd(position, context.getString(R.string.playlist));

                    }
                }));
                ((PlaylistsViewHolder) holder).viewAllView.setOnClickListener(this::onClickPlaylists);
            }
        } else if (holder instanceof SongsViewHolder) {
            {
                ((SongsViewHolder) holder).titleView.setText(context.getString(R.string.songs));
                ((SongsViewHolder) holder).songsAdapter = new SongsHomeAdapter(context, ((MediaCollection) items.get(holder.getAbsoluteAdapterPosition())).getSongs(), new PlaybackListener() {
                    // Songs rows get taps through this PlaybackListener, handed to the new
                    // SongsHomeAdapter, not through a touch listener. Each bind therefore drops
                    // the old listener along with the old adapter, and nothing piles up.
                    // onComplete is left empty.
                    @Override
                    public void onComplete() {
                    }

                    // index is the tapped song's position inside this section's songs. After a
                    // refill, or when the queue already equals them, it is also that song's index
                    // in playQueue.
                    @Override
                    public void onItemSelected(int index) {
                        // When offline, only a toast is shown and no AppConfig state changes.
                        if (contentHelper.isOnline()) {
                            // Set on every online tap, whether or not the queue is refilled below.
                            AppConfig.isOnlineQueue = true;
                            // Section key is "home" followed by the section name, e.g. a name
                            // "Latest" gives "homeLatest".
                            String mSection = "home".concat(((MediaCollection) items.get(holder.getAbsoluteAdapterPosition())).getTitle());
                            // playQueue is refilled with this section's videos when the key changes
                            // or the section was reloaded. Repeated taps inside one loaded section
                            // keep the existing list.
                            if (!AppConfig.playQueueSource.equals(mSection) || !AppConfig.playQueue.equals(((MediaCollection) items.get(holder.getAbsoluteAdapterPosition())).getSongs())) {
                                // clear then addAll refills the shared list in place, so any code
                                // holding the AppConfig.playQueue reference sees the new songs.
                                AppConfig.playQueue.clear();
                                AppConfig.playQueue.addAll(((MediaCollection) items.get(holder.getAbsoluteAdapterPosition())).getSongs());
                                AppConfig.playQueueSource = mSection;
                                // Raised only when a refill happens, never for a tap inside the
                                // queue already loaded.
                                AppConfig.isQueueChanged = true;
                                try {
                                    // Any exception from posting is printed and swallowed, so the
                                    // tap still continues to showInterstitialAd.
                                    EventBusHelper.getBus().postSticky(new PlaylistItem("", "", null));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                            // The tapped index is stored before showInterstitialAd, so it is already
                            // set when the songs branch of clickCallback starts PlayerService.
                            AppConfig.playPosition = index;

                            // The songs label sends clickCallback to its songs branch; index is
                            // passed as well, though that branch does not read it.
                            contentHelper.showInterstitialAd(index, context.getString(R.string.songs));


                        } else {
                            Toast.makeText(context, context.getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                        }

                    }
                });
                ((SongsViewHolder) holder).recyclerView.setAdapter(((SongsViewHolder) holder).songsAdapter);
                ((SongsViewHolder) holder).viewAllView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This listener does not depend on the row, so every songs row opens the
                        // same fragment, built fresh on each tap.
                        SongSearchFragment myFragment = new SongSearchFragment();
                        FragmentTransaction ft = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                        // hide current fragment
                        ft.hide(((AppCompatActivity) context).getSupportFragmentManager().findFragmentById(R.id.fragment));

                        // add new fragment
                        ft.add(R.id.fragment, myFragment, context.getString(R.string.search_songs));
                        // The back-stack name again equals the tag, as in the other view-all
                        // handlers.
                        ft.addToBackStack(context.getString(R.string.search_songs));
                        ft.commit();

                    }
                });
            }


        }
    }

    @Override
    public int getItemCount() {
        // One row per MediaCollection, including those of unknown type, which count as
        // progress-bar rows.
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever rows shift.
        return position;
    }


    /**
     * Same transaction pattern as the category view-all handler: hide the newest fragment, add the
     * new one, and push it under its tag.
     */
    private void onClickArtists(View view) {
        ArtistFragment3 myFragment = new ArtistFragment3();
        FragmentTransaction ft = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        // hide current fragment
        ft.hide(((AppCompatActivity) context).getSupportFragmentManager().findFragmentById(R.id.fragment));

        // add new fragment
        ft.add(R.id.fragment, myFragment, context.getString(R.string.search_artist));
        ft.addToBackStack(context.getString(R.string.search_artist));
        ft.commit();

    }

    /**
     * Same as onClickArtists, with AlbumFragment under the search_albums tag.
     */
    private void onClickAlbums(View view) {
        AlbumFragment myFragment = new AlbumFragment();
        FragmentTransaction ft = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        // hide current fragment
        ft.hide(((AppCompatActivity) context).getSupportFragmentManager().findFragmentById(R.id.fragment));

        // add new fragment
        ft.add(R.id.fragment, myFragment, context.getString(R.string.search_albums));
        ft.addToBackStack(context.getString(R.string.search_albums));
        ft.commit();
    }

    /**
     * Same transaction again with SearchPlaylistFragment, tagged with the playlist string that
     * nested playlist taps also use as their label.
     */
    private void onClickPlaylists(View view) {
        SearchPlaylistFragment myFragment = new SearchPlaylistFragment();
        FragmentTransaction ft = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        // hide current fragment
        ft.hide(((AppCompatActivity) context).getSupportFragmentManager().findFragmentById(R.id.fragment));

        // add new fragment
        ft.add(R.id.fragment, myFragment, context.getString(R.string.playlist));
        ft.addToBackStack(context.getString(R.string.playlist));
        ft.commit();
    }

    /**
     * An inner, not static, class so its constructor can read the adapter's context for the layout
     * manager. Because of that, each holder keeps a reference to the adapter.
     */
    class SongsViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, viewAllView;
        RecyclerView recyclerView;
        SongsHomeAdapter songsAdapter;

        SongsViewHolder(View itemView) {
            super(itemView);
            this.recyclerView = itemView.findViewById(R.id.rv_home_cat);
            this.titleView = itemView.findViewById(R.id.tv_home_title);
            this.viewAllView = itemView.findViewById(R.id.tv_home_view_all);
            // The nested list scrolls horizontally from start to end; reverseLayout is false.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }
    }


    /**
     * Same setup as SongsViewHolder; categoriesAdapter stays null until the first bind, and
     * onBindViewHolder uses that as its first-bind marker.
     */
    class CategoriesViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, viewAllView;
        RecyclerView recyclerView;
        CategoryAdapter categoriesAdapter;

        CategoriesViewHolder(View itemView) {
            super(itemView);
            this.recyclerView = itemView.findViewById(R.id.rv_home_cat);
            this.titleView = itemView.findViewById(R.id.tv_home_title);
            this.viewAllView = itemView.findViewById(R.id.tv_home_view_all);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }
    }

    /**
     * Same setup; artistsAdapter is the first-bind marker.
     */
    class ArtistsViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, viewAllView;
        RecyclerView recyclerView;
        ArtistAdapter artistsAdapter;

        ArtistsViewHolder(View itemView) {
            super(itemView);
            this.recyclerView = itemView.findViewById(R.id.rv_home_cat);
            this.titleView = itemView.findViewById(R.id.tv_home_title);
            this.viewAllView = itemView.findViewById(R.id.tv_home_view_all);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }
    }

    /**
     * Same setup; albumsAdapter is the first-bind marker.
     */
    class AlbumsViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, viewAllView;
        RecyclerView recyclerView;
        AlbumsHomeAdapter albumsAdapter;

        AlbumsViewHolder(View itemView) {
            super(itemView);
            this.recyclerView = itemView.findViewById(R.id.rv_home_cat);
            this.titleView = itemView.findViewById(R.id.tv_home_title);
            this.viewAllView = itemView.findViewById(R.id.tv_home_view_all);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }
    }

    /**
     * Same setup; playlistsAdapter is the first-bind marker.
     */
    class PlaylistsViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, viewAllView;
        RecyclerView recyclerView;
        PlaylistHomeAdapter playlistsAdapter;

        PlaylistsViewHolder(View itemView) {
            super(itemView);
            this.recyclerView = itemView.findViewById(R.id.rv_home_cat);
            this.titleView = itemView.findViewById(R.id.tv_home_title);
            this.viewAllView = itemView.findViewById(R.id.tv_home_view_all);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }
    }

    /**
     * Row shown for TYPE_UNKNOWN.
     */
    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        private ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    /**
     * Dispatches a tap by comparing message_type with localized resource strings. Position indexes
     * the nested list of the section at selectedPosition. Each cast below throws
     * ClassCastException if that list holds another type.
     */
    MessageListener clickCallback = new MessageListener() {
        // Branches are tried in order by string equality, and a label matching none of the five
        // does nothing.
        @Override
        public void onMessage(int position, String message_type) {
            // The songs branch passes no index. It relies on the AppConfig values set in
            // onItemSelected before showInterstitialAd ran.
            if (message_type.equals(context.getString(R.string.songs))) {
                // The intent names PlayerService explicitly and carries no extras, only the action
                // string.
                Intent i = new Intent(context, PlayerService.class);
                i.setAction("action.ACTION_PLAY");
                context.startService(i);

            } else if (message_type.equals(context.getString(R.string.artist))) {
                // Artists, albums and categories all open SongByCatActivity. The type extra is the
                // label that matched, and id and name come from the tapped element.
                Intent i = new Intent(context, SongByCatActivity.class);
                i.putExtra("type", context.getString(R.string.artist));
                // Each extra repeats the lookup; a position outside the nested list throws
                // IndexOutOfBoundsException.
                i.putExtra("id", ((AudioItem) ((MediaCollection) items.get(selectedPosition)).getArtists().get(position)).getId());
                i.putExtra("name", ((AudioItem) ((MediaCollection) items.get(selectedPosition)).getArtists().get(position)).getName());
                context.startActivity(i);

            } else if (message_type.equals(context.getString(R.string.albums))) {
                Intent i = new Intent(context, SongByCatActivity.class);
                i.putExtra("type", context.getString(R.string.albums));
                // Album elements are cast to SongItem, not AudioItem, before their id and name are
                // read.
                i.putExtra("id", ((SongItem) ((MediaCollection) items.get(selectedPosition)).getAlbums().get(position)).getId());
                i.putExtra("name", ((SongItem) ((MediaCollection) items.get(selectedPosition)).getAlbums().get(position)).getName());
                context.startActivity(i);

            } else if (message_type.equals(context.getString(R.string.categories))) {
                Intent i = new Intent(context, SongByCatActivity.class);
                i.putExtra("type", context.getString(R.string.categories));
                // Category elements are read as CategoryItem for the same id and name extras.
                i.putExtra("id", ((CategoryItem) ((MediaCollection) items.get(selectedPosition)).getCategories().get(position)).getId());
                i.putExtra("name", ((CategoryItem) ((MediaCollection) items.get(selectedPosition)).getCategories().get(position)).getName());
                context.startActivity(i);

            } else if (message_type.equals(context.getString(R.string.playlist))) {
                // Playlists open a different activity and get no type, id or name extras, only the
                // element itself.
                Intent i = new Intent(context, SongByServerPlaylistActivity.class);
                // The playlist element is passed whole as a Serializable extra. The cast fails if
                // the element does not implement Serializable.
                i.putExtra("item", (Serializable) ((MediaCollection) items.get(selectedPosition)).getPlaylists().get(position));
                context.startActivity(i);

            }
        }
    };
}
