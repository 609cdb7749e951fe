/*
 * Shows the stored Audio records in a list that the user can search by title, sort A–Z or Z–A, and
 * filter by category from the options menu. Each search or filter change replaces mAudios with a
 * new Realm query and rebuilds the adapter through setAdapter, keeping the current sort direction;
 * for users without a library subscription, free items come first. Tapping a playable item fills
 * the shared MediaPlayerHelper queues from the visible list and starts playback. Playback starts
 * at once if PlayerService is running, or otherwise after the service sends its not-playing
 * broadcast to a receiver registered here. The keyword and sort direction are saved and restored
 * across recreation.
 */
package com.pridelio.academygo.fragment.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridelio.academygo.R;
import com.pridelio.academygo.adapter.library.AudiosAdapter;
import com.pridelio.academygo.fragment.core.BaseFragment;
import com.pridelio.academygo.helper.MediaPlayerHelper;
import com.pridelio.academygo.helper.NetworkHelper;
import com.pridelio.academygo.model.library.Audio;
import com.pridelio.academygo.model.library.Category;
import com.pridelio.academygo.service.PlayerService;
import com.pridelio.academygo.view.SearchBar;

import io.realm.Case;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;

@Deprecated
public class AudioDatabaseFragment extends BaseFragment implements SearchBar.SearchListener {
    private static final String STATE_KEYWORD = "STATE_KEYWORD";
    private static final String STATE_DESCENDING_SORT = "STATE_DESCENDING_SORT";

    /**
     * Static, so it is shared by all instances for the life of the process: the sync below runs at
     * most once, on the first creation that finds the network online.
     */
    private static boolean sIsSynced = false;

    private View mView;
    private RecyclerView mRecycler;
    private AudiosAdapter mAdapter;
    private String mKeyword;
    private boolean mDescendingSort = false;
    private RealmResults<Audio> mAudios;
    private RealmResults<Category> mCategories;
    /**
     * Waits for the player service to come up; it is set only when the service was not running and
     * cleared once the broadcast has been handled.
     */
    private ServicePreparedListener mServicePreparedListener;
    private ServicePreparedReceiver mServicePreparedReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getMama().setTitle(R.string.audio_database);
        getMama().showBackArrow(true);

        mView = inflater.inflate(R.layout.fragment_list, null);
        setHasOptionsMenu(true);
        getSearchBar().setSearchListener(this);
        getSearchBar().setSearchByLetter(true);

        // The sort direction is restored before the first query is built, so the initial list
        // already uses it.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(STATE_DESCENDING_SORT)) {
                mDescendingSort = savedInstanceState.getBoolean(STATE_DESCENDING_SORT);
            }
        }

        mRecycler = mView.findViewById(R.id.recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(getMama()));

        // Subscribers get every audio sorted by title alone. Other users get a descending sort on
        // isFree first, so free items lead and titles are ordered within each group.
        if (getMama().isLibrarySubscribed()) {
            mAudios = realm().where(Audio.class).findAll().sort("title", mDescendingSort ? Sort.DESCENDING : Sort.ASCENDING);
        } else {
            mAudios = realm().where(Audio.class).findAll().sort("isFree", Sort.DESCENDING, "title", mDescendingSort ? Sort.DESCENDING : Sort.ASCENDING);
        }
        mAudios.addChangeListener(new RealmChangeListener<RealmResults<Audio>>() {
            @Override
            public void onChange(RealmResults<Audio> audios) {
                // The null check covers a change that arrives before setAdapter runs, or after
                // onDestroyView has detached the adapter.
                if (mRecycler.getAdapter() != null) {
                    mRecycler.getAdapter().notifyDataSetChanged();
                }
            }
        });
        setAdapter();

        // The keyword is restored only after the adapter exists. Filling the search bar is posted
        // so it runs on a later pass of the UI thread, when the bar can be shown.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(STATE_KEYWORD)) {
                mKeyword = savedInstanceState.getString(STATE_KEYWORD);
            }
        }

        if (mKeyword != null && !mKeyword.isEmpty()) {
            getSearchBar().post(new Runnable() {
                @Override
                public void run() {
                    getSearchBar().show();
                    getSearchBar().setText(mKeyword);
                }
            });
        }

        if (!sIsSynced && NetworkHelper.isOnline(getContext(), NetworkHelper.NONE)) {
            // The flag is set before sync is called, so a second creation of this screen never
            // starts another sync.
            sIsSynced = true;
            sync(7);
        }

        return mView;
    }

    /**
     * A new adapter is built over whatever mAudios currently holds and swapped in. Every query
     * change must call this, because the adapter receives the result set when it is constructed.
     */
    private void setAdapter() {
        mAdapter = new AudiosAdapter(getActivity(), mAudios, new AudiosAdapter.ActionListener() {
            @Override
            public void onItemClick(final Audio audio, int position) {
                // Locked items open the purchase flow. Playable items with an empty URL do
                // nothing, and so do taps made while offline, after NetworkHelper's ALERT check.
                if (audio.isFree() || getMama().isLibrarySubscribed()) {
                    if (!audio.getUrl().isEmpty()) {
                        if (NetworkHelper.isOnline(getMama(), NetworkHelper.ALERT)) {
                            // Both queues are rebuilt from the list as it is shown. sStack gets
                            // the ids of playable items after the tapped one, and sStackFull gets
                            // every playable id. Example: four playable items, tap at position 1
                            // gives sStack = ids at 2 and 3, sStackFull = ids at 0 to 3.
                            MediaPlayerHelper.sStack = new ArrayList<>();
                            MediaPlayerHelper.sStackFull = new ArrayList<>();

                            for (int i=0; i<mAudios.size(); i++) {
                                if (getMama().getUser_2().isLibrarySubscribed() || mAudios.get(i).isFree()) {
                                    if (i > position) {
                                        MediaPlayerHelper.sStack.add(mAudios.get(i).getId());
                                    }
                                    MediaPlayerHelper.sStackFull.add(mAudios.get(i).getId());
                                }
                            }

                            // The tapped audio is captured as final, so it can be started once the
                            // player is ready, which may be later, from the receiver.
                            initMediaPlayer(new ServicePreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayerHelper mediaPlayer) {
                                    mediaPlayer.start(audio);
                                }
                            });
                        }
                    }
                } else {
                    getMama().purchaseFullAccess();
                }
            }
        });
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(STATE_KEYWORD, mKeyword);
        outState.putBoolean(STATE_DESCENDING_SORT, mDescendingSort);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_care_plans, menu);

        // One entry is added to the submenu of menu item index 1 for each Category whose taxonomy
        // equals the simple class name of Audio. These entries carry no known id, so their
        // selections reach the final else branch of onOptionsItemSelected.
        mCategories = realm().where(Category.class).equalTo("taxonomy", Audio.class.getSimpleName()).findAll();
        for (Category category : mCategories) {
            menu.getItem(1).getSubMenu().add(category.getName());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_search) {
            getSearchBar().show();
            return true;
        } else if (id == R.id.action_a_z) {
            // A–Z and Z–A re-sort the existing mAudios, so any current keyword or category filter
            // stays; only the direction changes.
            mDescendingSort = false;
            if (getMama().isLibrarySubscribed()) {
                mAudios = mAudios.sort("title", Sort.ASCENDING);
            } else {
                mAudios = mAudios.sort("isFree", Sort.DESCENDING, "title", Sort.ASCENDING);
            }
            setAdapter();
        } else if (id == R.id.action_z_a) {
            mDescendingSort = true;
            if (getMama().isLibrarySubscribed()) {
                mAudios = mAudios.sort("title", Sort.DESCENDING);
            } else {
                mAudios = mAudios.sort("isFree", Sort.DESCENDING, "title", Sort.DESCENDING);
            }
            setAdapter();
        } else if (id == R.id.action_all_categories) {
            // All categories queries the full table again, which drops any keyword filter as well.
            if (getMama().isLibrarySubscribed()) {
                mAudios = realm().where(Audio.class).findAll().sort("title", mDescendingSort ? Sort.DESCENDING : Sort.ASCENDING);
            } else {
                mAudios = realm().where(Audio.class).findAll().sort("isFree", Sort.DESCENDING, "title", mDescendingSort ? Sort.DESCENDING : Sort.ASCENDING);
            }
            setAdapter();
        } else {
            // The parent item that holds the submenu is skipped. A leaf item's title is taken as a
            // category name and matched against categories.name on each Audio.
            if (item.getSubMenu() == null) {
                if (getMama().isLibrarySubscribed()) {
                    mAudios = realm().where(Audio.class).equalTo("categories.name", item.getTitle().toString()).findAll().sort("title", mDescendingSort ? Sort.DESCENDING : Sort.ASCENDING);
                } else {
                    mAudios = realm().where(Audio.class).equalTo("categories.name", item.getTitle().toString()).findAll().sort("isFree", Sort.DESCENDING,"title", mDescendingSort ? Sort.DESCENDING : Sort.ASCENDING);
                }
                setAdapter();
            }
        }

        // Handled items still fall through to super, so its return value is what the framework
        // receives.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSearchKeywordFilled(String keyword) {
        // Search callbacks can arrive after the fragment is detached or its view is gone, so the
        // list is rebuilt only while the view is attached. An empty keyword reloads the full list;
        // otherwise titles are matched case-insensitively by substring.
        if (isAdded()) {
            if (mView != null) {
                if (mView.isAttachedToWindow()) {
                    mKeyword = keyword;
                    if (keyword.isEmpty()) {
                        if (getMama().isLibrarySubscribed()) {
                            mAudios = realm().where(Audio.class).findAll().sort("title", mDescendingSort ? Sort.DESCENDING : Sort.ASCENDING);
                        } else {
                            mAudios = realm().where(Audio.class).findAll().sort("isFree", Sort.DESCENDING, "title", mDescendingSort ? Sort.DESCENDING : Sort.ASCENDING);
                        }
                    } else {
                        if (getMama().isLibrarySubscribed()) {
                            mAudios = realm().where(Audio.class).contains("title", keyword, Case.INSENSITIVE).findAll().sort("title", mDescendingSort ? Sort.DESCENDING : Sort.ASCENDING);
                        } else {
                            mAudios = realm().where(Audio.class).contains("title", keyword, Case.INSENSITIVE).findAll().sort("isFree", Sort.DESCENDING, "title", mDescendingSort ? Sort.DESCENDING : Sort.ASCENDING);
                        }
                    }
                    setAdapter();
                }
            }
        }
    }

    @Override
    public void onSearchClosed() {
        if (isAdded()) {
            if (mView != null) {
                if (mView.isAttachedToWindow()) {
                    // Clearing the keyword keeps it out of the saved state. The full list is
                    // reloaded, which also drops any category filter.
                    mKeyword = null;
                    if (getMama().isLibrarySubscribed()) {
                        mAudios = realm().where(Audio.class).findAll().sort("title", mDescendingSort ? Sort.DESCENDING : Sort.ASCENDING);
                    } else {
                        mAudios = realm().where(Audio.class).findAll().sort("isFree", Sort.DESCENDING, "title", mDescendingSort ? Sort.DESCENDING : Sort.ASCENDING);
                    }
                    setAdapter();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The receiver was registered on the activity, so it has to be unregistered there when the
        // view goes. The adapter is detached so the RecyclerView releases it.
        if (mServicePreparedReceiver != null) {
            getMama().unregisterReceiver(mServicePreparedReceiver);
            mServicePreparedReceiver = null;
        }

        mRecycler.setAdapter(null);
        super.onDestroyView();
    }

    /**
     * If the service is running, the listener is called immediately. Otherwise any earlier
     * receiver is replaced, a new one is registered for the not-playing action, the service is
     * started, and the listener is kept. Only the most recent listener survives.
     */
    public void initMediaPlayer(ServicePreparedListener servicePreparedListener) {
        if (PlayerService.isRunning()) {
            servicePreparedListener.onPrepared(PlayerService.getInstance().getMediaPlayerHelper());
        } else {
            if (mServicePreparedReceiver != null) getMama().unregisterReceiver(mServicePreparedReceiver);
            mServicePreparedReceiver = new ServicePreparedReceiver();

            IntentFilter intentFilter = new IntentFilter("com.pridelio.academygo.receiver.PlayerService.ACTION_NOT_PLAYING");
            getMama().registerReceiver(mServicePreparedReceiver, intentFilter);
            getMama().startService(new Intent(getMama(), PlayerService.class));

            mServicePreparedListener = servicePreparedListener;
        }
    }


    public interface ServicePreparedListener {
        void onPrepared(MediaPlayerHelper mediaPlayer);
    }

    public class ServicePreparedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if(action.equals("com.pridelio.academygo.receiver.PlayerService.ACTION_NOT_PLAYING")){
                // The listener fires once and is then cleared, so later broadcasts of the same
                // action do not restart playback.
                if (mServicePreparedListener != null) {
                    mServicePreparedListener.onPrepared(PlayerService.getInstance().getMediaPlayerHelper());
                    mServicePreparedListener = null;
                }
            }
        }
    }

}
