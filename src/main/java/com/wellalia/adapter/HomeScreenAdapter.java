/*
 * Renders the home feed as a vertical list of sections, one per MediaCollection. Each collection's
 * type string maps to a view type and to a holder with its own nested pager or horizontal list. A
 * tap inside a section's list goes to SongActions.showInterstitialAd, which later calls
 * clickCallback. The tap handler first records the tapped section in selectedIndex, so that the
 * callback can find the inner item. Song and recent rows instead fill the shared AppConfig play
 * queue and position before the same controller call, and that call then starts PlayerService.
 * View-all links stack a full-list fragment over the R.id.fragment container of the hosting
 * MainActivity.
 */
package com.wellalia.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellalia.fragment.ArtistFragment;
import com.wellalia.fragment.AlbumsFragment;
import com.wellalia.fragment.CategoriesFragment;
import com.wellalia.fragment.PlaylistFragment;
import com.wellalia.fragment.SongByCategoryFragment;
import com.wellalia.fragment.CategorySongsFragment;
import com.wellalia.fragment.LatestFragment;
import com.wellalia.interfaces.MessageListener;
import com.wellalia.interfaces.PlaybackListener;
import com.wellalia.item.AudioItem;
import com.wellalia.item.CategoryItem;
import com.wellalia.item.MediaCollection;
import com.wellalia.item.PlaylistItem;
import com.wellalia.item.SongItem;
import com.wellalia.rabiulawal.MainActivity;
import com.wellalia.rabiulawal.PlayerService;
import com.wellalia.rabiulawal.R;
import com.wellalia.rabiulawal.SongByCatActivity;
import com.wellalia.rabiulawal.SongByServerPlaylistActivity;
import com.wellalia.utils.AppConfig;
import com.wellalia.utils.EventBusHelper;
import com.wellalia.utils.RecyclerItemClickListener;
import com.wellalia.utils.SongActions;
import com.tiagosantos.enchantedviewpager.EnchantedViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Adapter for the home screen. Each row is one MediaCollection section, and its getType() value
 * picks the row layout. Nested adapters are kept on the holders so a rebind can tell whether the
 * holder was already filled.
 */
public class HomeScreenAdapter extends RecyclerView.Adapter {

    /**
     * Index into items of the section whose inner list was last tapped. Every inner click handler
     * sets it before calling the controller, because clickCallback reads it later to find which
     * section's list the inner position belongs to.
     */
    int selectedIndex = 0;
    /**
     * This is used both for inflating and as the host activity. View-all handlers cast it to
     * AppCompatActivity and MainActivity, so those clicks throw ClassCastException unless it is a
     * MainActivity.
     */
    Context context;
    /**
     * Raw list of MediaCollection sections, indexed by adapter position. Every access casts, so an
     * element of any other type throws ClassCastException when it is bound or tapped.
     */
    ArrayList items;
    /**
     * These are view-type codes returned by getItemViewType and compared in onCreateViewHolder, so
     * they only need to be distinct. typeDefault also stands for every unknown section type.
     */
    final int typeDefault = 0;
    final int typeBanner = 1;
    final int typeSong = 2;
    final int typeArtist = 3;
    final int typeAlbum = 4;
    final int typeCategory = 5;
    final int typePlaylist = 6;
    final int typeRecent = 7;
    /**
     * Created once in the constructor with clickCallback. Every inner click and every song play
     * goes through this one SongActions instance and comes back into clickCallback.
     */
    SongActions controller;
    /**
     * Called back through SongActions after showInterstitialAd. The type string picks the branch, and
     * position indexes the inner list of the section at selectedIndex, not items itself. A type
     * that matches no resource string does nothing.
     */
    MessageListener clickCallback = new MessageListener() {
        @Override
        public void onMessage(int position, String type) {

            // The songs branch passes no position. The shown callers store the queue in
            // AppConfig.playQueue and the index in AppConfig.playPosition before calling the
            // controller.
            if (type.equals(context.getString(R.string.songs))) {
                Intent intent = new Intent(context, PlayerService.class);
                // No extras are added, so whatever PlayerService plays reaches it only through the
                // AppConfig fields set before this callback.
                intent.setAction("action.ACTION_PLAY");
                context.startService(intent);
            } else if (type.equals(context.getString(R.string.artist))) {
                // Artist, album and category taps all open SongByCatActivity. Each sends as its
                // type the resource string that chose its branch, along with the same id and name
                // extra keys that the slider pages use.
                Intent intent = new Intent(context, SongByCatActivity.class);
                intent.putExtra("type", context.getString(R.string.artist));
                // Extras are filled as the getters are named: "id" gets getId() and "name" gets
                // getName().
                intent.putExtra("id", ((AudioItem) ((MediaCollection) items.get(selectedIndex)).getArtists().get(position)).getId());
                intent.putExtra("name", ((AudioItem) ((MediaCollection) items.get(selectedIndex)).getArtists().get(position)).getName());
                context.startActivity(intent);
            } else if (type.equals(context.getString(R.string.albums))) {
                Intent intent = new Intent(context, SongByCatActivity.class);
                intent.putExtra("type", context.getString(R.string.albums));
                // Album entries are cast to SongItem rather than to an album type, so getAlbums()
                // must hold SongItem objects.
                intent.putExtra("id", ((SongItem) ((MediaCollection) items.get(selectedIndex)).getAlbums().get(position)).getId());
                intent.putExtra("name", ((SongItem) ((MediaCollection) items.get(selectedIndex)).getAlbums().get(position)).getName());
                context.startActivity(intent);
            } else if (type.equals(context.getString(R.string.categories))) {
                Intent intent = new Intent(context, SongByCatActivity.class);
                intent.putExtra("type", context.getString(R.string.categories));
                // Category entries must be CategoryItem objects for this cast to succeed.
                intent.putExtra("id", ((CategoryItem) ((MediaCollection) items.get(selectedIndex)).getCategories().get(position)).getId());
                intent.putExtra("name", ((CategoryItem) ((MediaCollection) items.get(selectedIndex)).getCategories().get(position)).getName());
                context.startActivity(intent);
            } else if (type.equals(context.getString(R.string.playlist))) {
                // Playlists go to a different activity and pass the whole entry under "item", not
                // separate id and name extras.
                Intent intent = new Intent(context, SongByServerPlaylistActivity.class);
                // The playlist entry is sent as a Serializable extra, so whatever getPlaylists()
                // holds must implement Serializable or this cast throws ClassCastException.
                intent.putExtra("item", (Serializable) ((MediaCollection) items.get(selectedIndex)).getPlaylists().get(position));
                context.startActivity(intent);
            }

        }
    };

    /**
     * clickCallback is a field initializer, so it is already set when the constructor body
     * hands it to SongActions.
     */
    public HomeScreenAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
        controller = new SongActions(context, clickCallback);
    }

    @Override
    public int getItemCount() {
        // There is one row per section, and an empty list shows no rows.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The match is exact and case-sensitive. Any other value, such as "Slider", falls to
        // typeDefault and shows an empty row. A null getType() throws NullPointerException,
        // because switch on a String dereferences it.
        switch (((MediaCollection) items.get(position)).getType()) {
            // For example, "album" returns typeAlbum (4), which onCreateViewHolder turns into an
            // AlbumViewHolder on the shared section layout.
            case "slider":
                return typeBanner;
            case "song":
                return typeSong;
            case "artist":
                return typeArtist;
            case "album":
                return typeAlbum;
            case "category":
                return typeCategory;
            case "playlist":
                return typePlaylist;
            case "recent":
                return typeRecent;
            default:
                return typeDefault;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The final else below catches every other value, so this is never returned as null.
        RecyclerView.ViewHolder viewHolder = null;

        // Only the banner gets its own layout. Every section type shares
        // layout_home_ui_categories, so that layout must contain rv_home_cat, tv_home_title and
        // tv_home_view_all.
        if (viewType == typeBanner) {
            // Inflating against parent with attachToRoot false gives the row the RecyclerView's
            // layout params, and RecyclerView attaches the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_ui_banner, parent, false);
            viewHolder = new BannerViewHolder(view);
        } else if (viewType == typeCategory) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_ui_categories, parent, false);
            // The section holder classes wrap the same layout. Only their adapter field type and
            // their branch in onBindViewHolder differ.
            viewHolder = new CategoryViewHolder(view);
        } else if (viewType == typeArtist) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_ui_categories, parent, false);
            viewHolder = new ArtistViewHolder(view);
        } else if (viewType == typeAlbum) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_ui_categories, parent, false);
            viewHolder = new AlbumViewHolder(view);
        } else if (viewType == typePlaylist) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_ui_categories, parent, false);
            viewHolder = new PlaylistViewHolder(view);
        } else if (viewType == typeRecent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_ui_categories, parent, false);
            viewHolder = new RecentViewHolder(view);
        } else if (viewType == typeSong) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_ui_categories, parent, false);
            viewHolder = new SongViewHolder(view);
        } else {
            // typeDefault and any unmapped view type end here.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_progressbar, parent, false);
            viewHolder = new ProgressViewHolder(view);
        }
        return viewHolder;
    }

    /**
     * adapter stays null until the first bind, and onBindViewHolder uses that to build the pager
     * only once per holder.
     */
    class BannerViewHolder extends RecyclerView.ViewHolder {
        EnchantedViewPager viewPager;
        BannerPagerAdapter adapter;

        /**
         * This runs once per holder, so the pager's page effects and margin are fixed before any
         * bind.
         */
        BannerViewHolder(View itemView) {
            super(itemView);
            viewPager = itemView.findViewById(R.id.viewPager_home);
            viewPager.useScale();
            viewPager.removeAlpha();
            // A negative margin makes neighbouring pages overlap by 5 px.
            viewPager.setPageMargin(-5);

        }
    }

    /**
     * Section holders scroll their inner list sideways. adapter stays null until the first bind.
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;
        TextView titleView, viewAllView;
        CategoryAdapter adapter;

        /**
         * The views are looked up once here, and later binds change only their content.
         */
        CategoryViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.rv_home_cat);
            titleView = itemView.findViewById(R.id.tv_home_title);
            viewAllView = itemView.findViewById(R.id.tv_home_view_all);

            // Each holder creates its own LinearLayoutManager, because one layout manager cannot
            // be attached to two RecyclerViews.
            final LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(horizontalLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

        }
    }

    /**
     * Holds one artist section. adapter stays null until the first bind, and onBindViewHolder uses
     * that null to add the touch listener only once.
     */
    class ArtistViewHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;
        TextView titleView, viewAllView;
        ArtistAdapter adapter;

        ArtistViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.rv_home_cat);
            titleView = itemView.findViewById(R.id.tv_home_title);
            viewAllView = itemView.findViewById(R.id.tv_home_view_all);

            final LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(horizontalLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

        }
    }

    /**
     * Holds one album section. The null adapter field marks a holder that has not been bound yet,
     * for the one-time touch listener.
     */
    class AlbumViewHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;
        TextView titleView, viewAllView;
        AlbumsHomeAdapter adapter;

        AlbumViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.rv_home_cat);
            titleView = itemView.findViewById(R.id.tv_home_title);
            viewAllView = itemView.findViewById(R.id.tv_home_view_all);

            final LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(horizontalLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

        }
    }

    /**
     * Holds one playlist section. The null adapter field marks a holder that has not been bound
     * yet, for the one-time touch listener.
     */
    class PlaylistViewHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;
        TextView titleView, viewAllView;
        PlaylistHomeAdapter adapter;

        PlaylistViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.rv_home_cat);
            titleView = itemView.findViewById(R.id.tv_home_title);
            viewAllView = itemView.findViewById(R.id.tv_home_view_all);

            final LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(horizontalLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

        }
    }

    /**
     * Holds the recent-songs section. adapter is set on every bind but never checked, because this
     * row adds no touch listener.
     */
    class RecentViewHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;
        TextView titleView, viewAllView;
        RecentSongsAdapter adapter;

        RecentViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.rv_home_cat);
            titleView = itemView.findViewById(R.id.tv_home_title);
            viewAllView = itemView.findViewById(R.id.tv_home_view_all);

            final LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(horizontalLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

        }
    }

    /**
     * Holds one song section. Like the recent holder, its adapter is replaced on every bind and is
     * never used as a first-bind flag.
     */
    class SongViewHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;
        TextView titleView, viewAllView;
        SongsHomeAdapter adapter;

        SongViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.rv_home_cat);
            titleView = itemView.findViewById(R.id.tv_home_title);
            viewAllView = itemView.findViewById(R.id.tv_home_view_all);

            final LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(horizontalLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

        }
    }

    /**
     * Static because it uses nothing from the adapter instance. Unlike the section holders, it
     * never reads context.
     */
    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        private ProgressViewHolder(View view) {
            super(view);
            // layout_progressbar must contain an R.id.progressBar view, or the next line throws
            // NullPointerException.
            progressBar = view.findViewById(R.id.progressBar);
            // Only section types this adapter does not know get this row; it shows nothing.
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so a section's id changes when rows are inserted or removed before
        // it.
        return position;
    }

    /**
     * Dispatches on the holder's class, not on the view type, and each branch reads its section
     * from items at the holder's adapter position. A holder with no branch, such as
     * ProgressViewHolder, is left as it was created.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Except for the banner, every bind refills the holder, since a recycled holder may show
        // another section. Touch listeners are added on the first bind only.
        if (holder instanceof BannerViewHolder) {
            // The local starts as the holder's existing pager adapter and is replaced only on the
            // first bind.
            BannerPagerAdapter adapter = ((BannerViewHolder) holder).adapter;
            if (((BannerViewHolder) holder).adapter == null) {
                ((BannerViewHolder) holder).viewPager.setFocusable(false);
                // Positions are read from the holder rather than the position argument. Click
                // handlers read them again at click time, so the holder must still be bound then.
                adapter = new BannerPagerAdapter(context, ((MediaCollection) items.get(holder.getAbsoluteAdapterPosition())).getBanners());
                ((BannerViewHolder) holder).adapter = adapter;
                ((BannerViewHolder) holder).viewPager.setAdapter(adapter);
                // With three or more pages the pager opens on the second one, so a page is visible
                // on each side. For example, with 3 pages it opens on the middle page. With 1 or 2
                // pages it stays on the first.
                if (adapter.getCount() > 2)
                    ((BannerViewHolder) holder).viewPager.setCurrentItem(1);
            }
        } else if (holder instanceof CategoryViewHolder) {
            // Categories rebuild the title and inner adapter on every bind. This flag only guards
            // the touch listener.
            boolean firstBind = ((CategoryViewHolder) holder).adapter == null;
            ((CategoryViewHolder) holder).titleView.setText(((MediaCollection) items.get(holder.getAbsoluteAdapterPosition())).getTitle());
            // A new CategoryAdapter replaces the old one on every bind. setAdapter swaps it in on
            // the same inner RecyclerView and layout manager.
            CategoryAdapter adapter = new CategoryAdapter(((MediaCollection) items.get(holder.getAbsoluteAdapterPosition())).getCategories());
            ((CategoryViewHolder) holder).adapter = adapter;
            ((CategoryViewHolder) holder).recyclerView.setAdapter(adapter);
            // The touch listener stays on a recycled holder, so it is added only on the first bind
            if (firstBind)
                ((CategoryViewHolder) holder).recyclerView.addOnItemTouchListener(
                        new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // This must be set before the controller call, because
                                // clickCallback reads it to choose the section.
                                selectedIndex = holder.getAbsoluteAdapterPosition();
                                // The inner position and the categories string come back to
                                // clickCallback, which then takes its categories branch.
                                controller.showInterstitialAd(position, context.getString(R.string.categories));
                            }
                        })
                );

            ((CategoryViewHolder) holder).viewAllView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment fragment = new CategoriesFragment();
                    Bundle bundle = new Bundle();
                    // The category, artist, album and playlist view-alls all pass ishome true plus
                    // the section id. The song view-all passes only id, and the recent and
                    // trending ones pass nothing.
                    bundle.putBoolean("ishome", true);
                    bundle.putString("id", ((MediaCollection) items.get(holder.getAbsoluteAdapterPosition())).getId());
                    fragment.setArguments(bundle);
                    // This uses the activity's own fragment manager, so the new fragment is added
                    // to the activity's R.id.fragment container, not to a child manager.
                    FragmentTransaction transaction = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // This hides the screen on top of R.id.fragment. The hide and the add share
                    // one back-stack entry, so Back removes the new fragment and shows the hidden
                    // one again.
                    transaction.hide(((AppCompatActivity) context).getSupportFragmentManager().findFragmentById(R.id.fragment));
                    // The fragment is added rather than replaced, so the hidden fragment keeps its
                    // views and state while the new one is shown.
                    transaction.add(R.id.fragment, fragment, context.getString(R.string.categories));
                    transaction.addToBackStack(context.getString(R.string.categories));
                    transaction.commit();
                    ((MainActivity) context).getSupportActionBar().setTitle(context.getString(R.string.categories));
                    Objects.requireNonNull(((MainActivity) context).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                }
            });

        } else if (holder instanceof ArtistViewHolder) {
            // firstBind is read before adapter is overwritten below. Checking it afterwards would
            // always give false, and the listener would never be added.
            boolean firstBind = ((ArtistViewHolder) holder).adapter == null;
            {
                ((ArtistViewHolder) holder).titleView.setText(((MediaCollection) items.get(holder.getAbsoluteAdapterPosition())).getTitle());
                ArtistAdapter adapter = new ArtistAdapter(((MediaCollection) items.get(holder.getAbsoluteAdapterPosition())).getArtists());
                ((ArtistViewHolder) holder).adapter = adapter;
                ((ArtistViewHolder) holder).recyclerView.setAdapter(adapter);
                // addOnItemTouchListener adds a listener rather than replacing it. Without this
                // guard, each rebind would add another listener, and one tap would call the
                // controller several times.
                if (firstBind) ((ArtistViewHolder) holder).recyclerView.addOnItemTouchListener(
                        new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // The inner position is relative to this section's getArtists()
                                // list.
                                selectedIndex = holder.getAbsoluteAdapterPosition();
                                controller.showInterstitialAd(position, context.getString(R.string.artist));
                            }
                        })
                );

                ((ArtistViewHolder) holder).viewAllView.setOnClickListener(view -> openArtistFragment(holder, view));

            }
        } else if (holder instanceof AlbumViewHolder) {
            // The album rows read getAlbums() here, and clickCallback casts those entries to
            // SongItem.
            boolean firstBind = ((AlbumViewHolder) holder).adapter == null;
            {
                ((AlbumViewHolder) holder).titleView.setText(((MediaCollection) items.get(holder.getAbsoluteAdapterPosition())).getTitle());
                // Unlike the category, artist and playlist adapters, AlbumsHomeAdapter also
                // receives context.
                AlbumsHomeAdapter adapter = new AlbumsHomeAdapter(context, ((MediaCollection) items.get(holder.getAbsoluteAdapterPosition())).getAlbums());
                ((AlbumViewHolder) holder).adapter = adapter;
                ((AlbumViewHolder) holder).recyclerView.setAdapter(adapter);
                if (firstBind) ((AlbumViewHolder) holder).recyclerView.addOnItemTouchListener(
                        new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                selectedIndex = holder.getAbsoluteAdapterPosition();
                                controller.showInterstitialAd(position, context.getString(R.string.albums));
                            }
                        })
                );

                ((AlbumViewHolder) holder).viewAllView.setOnClickListener(view -> openAlbumFragment(holder, view));

            }
        } else if (holder instanceof PlaylistViewHolder) {
            // The playlist rows read getPlaylists(), and clickCallback sends the tapped entry as a
            // Serializable extra.
            boolean firstBind = ((PlaylistViewHolder) holder).adapter == null;
            {
                ((PlaylistViewHolder) holder).titleView.setText(((MediaCollection) items.get(holder.getAbsoluteAdapterPosition())).getTitle());
                PlaylistHomeAdapter adapter = new PlaylistHomeAdapter(((MediaCollection) items.get(holder.getAbsoluteAdapterPosition())).getPlaylists());
                ((PlaylistViewHolder) holder).adapter = adapter;
                ((PlaylistViewHolder) holder).recyclerView.setAdapter(adapter);
                if (firstBind) ((PlaylistViewHolder) holder).recyclerView.addOnItemTouchListener(
                        new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                selectedIndex = holder.getAbsoluteAdapterPosition();
                                controller.showInterstitialAd(position, context.getString(R.string.playlist));
                            }
                        })
                );

                ((PlaylistViewHolder) holder).viewAllView.setOnClickListener(view -> openPlaylistFragment(holder, view));

            }
        } else if (holder instanceof RecentViewHolder) {
            // The recent row plays directly through RecentSongsAdapter's callback instead of a
            // touch listener, so selectedIndex is not used.
            {
                ((RecentViewHolder) holder).titleView.setText(((MediaCollection) items.get(holder.getAbsoluteAdapterPosition())).getTitle());
                // The playback listener is created again on each bind and captures this holder, so
                // a tap reads whichever section the holder shows at that moment.
                RecentSongsAdapter adapter = new RecentSongsAdapter(context, ((MediaCollection) items.get(holder.getAbsoluteAdapterPosition())).getSongs(), new PlaybackListener() {
                    @Override
                    public void onItemSelected(int position) {
                        // When offline, only a toast is shown and no AppConfig state changes.
                        if (controller.isOnline()) {
                            // This is set on every online tap, even when the queue below is kept
                            // as it is.
                            AppConfig.isOnlineQueue = true;
                            // This key identifies the section. For example, a section named
                            // "Recent" gives "homeRecent". AppConfig.playQueueSource must be non-null,
                            // because equals is called on it.
                            String id = "home".concat(((MediaCollection) items.get(holder.getAbsoluteAdapterPosition())).getTitle());
                            // The shared queue is replaced when another section starts playing or
                            // this section was reloaded
                            if (!AppConfig.playQueueSource.equals(id) || !AppConfig.playQueue.equals(((MediaCollection) items.get(holder.getAbsoluteAdapterPosition())).getSongs())) {
                                // clear followed by addAll keeps the same playQueue list object,
                                // so any other reference to it sees the new songs.
                                AppConfig.playQueue.clear();
                                AppConfig.playQueue.addAll(((MediaCollection) items.get(holder.getAbsoluteAdapterPosition())).getSongs());
                                // The key is stored only together with a new queue, so on this
                                // path the key and the queue contents always change at the same
                                // time.
                                AppConfig.playQueueSource = id;
                                // The flag is raised only when the queue is replaced. A tap on a
                                // song already in the current queue only moves playPosition.
                                AppConfig.isQueueChanged = true;
                                try {
                                    // Posted only after the queue and key are replaced. An
                                    // exception from post is printed and does not stop playback
                                    // below.
                                    EventBusHelper.getBus().postSticky(new PlaylistItem("", "", null));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The index is stored before showInterstitialAd, because the songs branch
                            // of clickCallback passes no position.
                            AppConfig.playPosition = position;
                            controller.showInterstitialAd(position, context.getString(R.string.songs));
                        } else
                            Toast.makeText(context, context.getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();

                    }

                    // Nothing in this row reacts to completion.
                    @Override
                    public void onComplete() {

                    }
                });
                ((RecentViewHolder) holder).adapter = adapter;
                ((RecentViewHolder) holder).recyclerView.setAdapter(adapter);
                ((RecentViewHolder) holder).viewAllView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // LatestFragment gets no arguments. Its tag and back-stack name are the
                        // recently_played string.
                        Fragment fragment = new LatestFragment();
                        FragmentTransaction transaction = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        transaction.hide(((AppCompatActivity) context).getSupportFragmentManager().findFragmentById(R.id.fragment));
                        transaction.add(R.id.fragment, fragment, context.getString(R.string.recently_played));
                        transaction.addToBackStack(context.getString(R.string.recently_played));
                        transaction.commit();
                        ((MainActivity) context).getSupportActionBar().setTitle(((RecentViewHolder) holder).titleView.getText().toString());
                        Objects.requireNonNull(((MainActivity) context).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                    }
                });

            }

        } else if (holder instanceof SongViewHolder) {
            // Song rows are set up like recent rows, except for the title and view-all target.
            {
                // Only the exact server name "Trending Songs" is swapped for the localized
                // trending_songs string. Other names are shown as they are.
                if (!((MediaCollection) items.get(holder.getAbsoluteAdapterPosition())).getTitle().equals("Trending Songs"))
                    ((SongViewHolder) holder).titleView.setText(((MediaCollection) items.get(holder.getAbsoluteAdapterPosition())).getTitle());
                else
                    ((SongViewHolder) holder).titleView.setText(context.getString(R.string.trending_songs));
                // SongsHomeAdapter, like RecentSongsAdapter, receives context, the section's songs
                // and the playback listener.
                SongsHomeAdapter adapter = new SongsHomeAdapter(context, ((MediaCollection) items.get(holder.getAbsoluteAdapterPosition())).getSongs(), new PlaybackListener() {
                    @Override
                    public void onItemSelected(int position) {
                        // Same playback path as the recent row. The key and queue come from this
                        // section.
                        if (controller.isOnline()) {
                            AppConfig.isOnlineQueue = true;
                            // For the trending section the key is "homeTrending Songs". It is
                            // built from the server title even though the localized trending_songs
                            // text is displayed.
                            String id = "home".concat(((MediaCollection) items.get(holder.getAbsoluteAdapterPosition())).getTitle());
                            // The same name in the recent row would give the same key; the list
                            // check still replaces the queue when switching between the two.
                            if (!AppConfig.playQueueSource.equals(id) || !AppConfig.playQueue.equals(((MediaCollection) items.get(holder.getAbsoluteAdapterPosition())).getSongs())) {
                                AppConfig.playQueue.clear();
                                AppConfig.playQueue.addAll(((MediaCollection) items.get(holder.getAbsoluteAdapterPosition())).getSongs());
                                AppConfig.playQueueSource = id;
                                AppConfig.isQueueChanged = true;
                                try {
                                    EventBusHelper.getBus().postSticky(new PlaylistItem("", "", null));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            AppConfig.playPosition = position;
                            controller.showInterstitialAd(position, context.getString(R.string.songs));
                        } else
                            Toast.makeText(context, context.getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onComplete() {

                    }
                });
                ((SongViewHolder) holder).adapter = adapter;
                ((SongViewHolder) holder).recyclerView.setAdapter(adapter);
                ((SongViewHolder) holder).viewAllView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This checks the server name, not the displayed title, so it works
                        // whatever the language. Trending opens SongByCategoryFragment without an
                        // id. Other sections open CategorySongsFragment with the section id.
                        if (!((MediaCollection) items.get(holder.getAbsoluteAdapterPosition())).getTitle().equals("Trending Songs")) {
                            // Only this branch passes arguments, and it passes only the section id
                            // under "id".
                            Fragment fragment = new CategorySongsFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("id", ((MediaCollection) items.get(holder.getAbsoluteAdapterPosition())).getId());
                            fragment.setArguments(bundle);
                            FragmentTransaction transaction = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
                            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                            transaction.hide(((AppCompatActivity) context).getSupportFragmentManager().findFragmentById(R.id.fragment));
                            // The tag and back-stack name are the songs string here and the
                            // trending_songs string in the else branch.
                            transaction.add(R.id.fragment, fragment, context.getString(R.string.songs));
                            transaction.addToBackStack(context.getString(R.string.songs));
                            transaction.commit();
                        } else {
                            // No Bundle is set, so this fragment receives no section id.
                            Fragment fragment = new SongByCategoryFragment();
                            FragmentTransaction transaction = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
                            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                            transaction.hide(((AppCompatActivity) context).getSupportFragmentManager().findFragmentById(R.id.fragment));
                            transaction.add(R.id.fragment, fragment, context.getString(R.string.trending_songs));
                            transaction.addToBackStack(context.getString(R.string.trending_songs));
                            transaction.commit();
                        }
                        ((MainActivity) context).getSupportActionBar().setTitle(((SongViewHolder) holder).titleView.getText().toString());
                        Objects.requireNonNull(((MainActivity) context).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                    }
                });

            }

        }

    }

    /**
     * Opens the full album list for this section with "ishome" set. It stacks on the current
     * screen the same way as the category view-all.
     */
    private void openAlbumFragment(RecyclerView.ViewHolder holder, View view) {
        Fragment fragment = new AlbumsFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("ishome", true);
        // The position is read when the click happens, so the holder must still be bound.
        bundle.putString("id", ((MediaCollection) items.get(holder.getAbsoluteAdapterPosition())).getId());
        fragment.setArguments(bundle);
        FragmentTransaction transaction = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // hide leaves the current fragment in the container, which is what lets Back show it
        // again.
        transaction.hide(((AppCompatActivity) context).getSupportFragmentManager().findFragmentById(R.id.fragment));
        transaction.add(R.id.fragment, fragment, context.getString(R.string.albums));
        transaction.addToBackStack(context.getString(R.string.albums));
        transaction.commit();
        ((MainActivity) context).getSupportActionBar().setTitle(context.getString(R.string.albums));
        Objects.requireNonNull(((MainActivity) context).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Opens the full artist list for this section with "ishome" set. The tag and back-stack name
     * are the artist string.
     */
    private void openArtistFragment(RecyclerView.ViewHolder holder, View view) {
        Fragment fragment = new ArtistFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("ishome", true);
        bundle.putString("id", ((MediaCollection) items.get(holder.getAbsoluteAdapterPosition())).getId());
        fragment.setArguments(bundle);
        FragmentTransaction transaction = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.hide(((AppCompatActivity) context).getSupportFragmentManager().findFragmentById(R.id.fragment));
        transaction.add(R.id.fragment, fragment, context.getString(R.string.artist));
        transaction.addToBackStack(context.getString(R.string.artist));
        transaction.commit();
        ((MainActivity) context).getSupportActionBar().setTitle(context.getString(R.string.artist));
        Objects.requireNonNull(((MainActivity) context).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Opens the full playlist list for this section with "ishome" set. The tag and back-stack name
     * are the playlist string.
     */
    private void openPlaylistFragment(RecyclerView.ViewHolder holder, View view) {
        Fragment fragment = new PlaylistFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("ishome", true);
        bundle.putString("id", ((MediaCollection) items.get(holder.getAbsoluteAdapterPosition())).getId());
        fragment.setArguments(bundle);
        FragmentTransaction transaction = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.hide(((AppCompatActivity) context).getSupportFragmentManager().findFragmentById(R.id.fragment));
        transaction.add(R.id.fragment, fragment, context.getString(R.string.playlist));
        transaction.addToBackStack(context.getString(R.string.playlist));
        transaction.commit();
        ((MainActivity) context).getSupportActionBar().setTitle(context.getString(R.string.playlist));
        Objects.requireNonNull(((MainActivity) context).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
    }

}
