/*
 * Profile screen whose content follows the login state kept in PrefsStore. updateLoginUi picks the
 * guest or signed-in layout; for a signed-in user it shows the cached name and email at once and
 * calls fetchProfile, which stores the server's answer in PrefsStore and calls refreshProfile to
 * redraw from there, and refreshProfile may in turn call checkSubscription. Menu rows either start
 * an activity or push another fragment into R.id.fragment on the back stack and retitle
 * MainActivity's action bar. Account deletion passes through a confirmation sheet before
 * deleteAccount calls the server, and onResume redraws after a login or profile edit made
 * elsewhere.
 */
package com.wellalia.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.squareup.picasso.Picasso;
import com.wellalia.asyncTask.PlanLoader;
import com.wellalia.asyncTask.StatusTask;
import com.wellalia.asyncTask.ProfileTask;
import com.wellalia.interfaces.ListLoadListener;
import com.wellalia.interfaces.OctoStringListener;
import com.wellalia.interfaces.TripleStatusListener;
import com.wellalia.item.DownloadItem;
import com.wellalia.rabiulawal.LoggedDevicesActivity;
import com.wellalia.rabiulawal.MainActivity;
import com.wellalia.rabiulawal.ProfileEditActivity;
import com.wellalia.rabiulawal.R;
import com.wellalia.rabiulawal.SubscriptionActivity;
import com.wellalia.rabiulawal.SuggestionActivity;
import com.wellalia.rabiulawal.TransactionActivity;
import com.wellalia.utils.AppConfig;
import com.wellalia.utils.PrefsStore;
import com.wellalia.utils.SongActions;

import java.util.ArrayList;
import java.util.Objects;

public class ProfileFragment extends Fragment {


    /**
     * Most rows are an icon plus a label; updateLoginUi and refreshProfile toggle each pair
     * together so no icon is left showing without its text.
     */
    ImageView im_profile, im_edit_profile, im_profile_delete_account, im_profile_suggest, im_profile_favourite,
            im_profile_loggedin_device, im_profile_subscription_plan, im_profile_transaction;

    TextView tv_profile_fname, tv_profile_email, tv_profile_current_subscription, tv_profile_subscription_expires_on,
            tv_profile_myplaylist, tv_profile_favourite, tv_profile_suggest, tv_profile_logout, tv_profile_delete_account,
            tv_profile_downloads, tv_profile_recent, tv_profile_subscription_plan, tv_profile_loggedin_device, tv_profile_transaction;

    /**
     * Both are created in onCreateView; onResume checks userPrefs for null before using it.
     */
    PrefsStore userPrefs;
    SongActions appHelper;

    public ProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        userPrefs = new PrefsStore(getActivity());
        appHelper = new SongActions(getActivity());

        im_profile = (ImageView) view.findViewById(R.id.iv_profile);
        im_edit_profile = (ImageView) view.findViewById(R.id.iv_prof_edit);
        tv_profile_fname = (TextView) view.findViewById(R.id.tv_prof_fname);
        tv_profile_email = (TextView) view.findViewById(R.id.tv_prof_email);
        tv_profile_current_subscription = (TextView) view.findViewById(R.id.tv_prof_current_subs_plan);
        tv_profile_subscription_expires_on = (TextView) view.findViewById(R.id.tv_prof_expires_on);
        tv_profile_myplaylist = (TextView) view.findViewById(R.id.tv_prof_myplaylist);
        tv_profile_favourite = (TextView) view.findViewById(R.id.tv_prof_fav);
        tv_profile_suggest = (TextView) view.findViewById(R.id.tv_prof_suggest_song);
        tv_profile_logout = (TextView) view.findViewById(R.id.tv_prof_logout);
        tv_profile_delete_account = (TextView) view.findViewById(R.id.tv_prof_delete_ac);
        tv_profile_downloads = (TextView) view.findViewById(R.id.tv_prof_downloads);

        tv_profile_subscription_plan = (TextView) view.findViewById(R.id.tv_prof_subs_plan);
        im_profile_subscription_plan = (ImageView) view.findViewById(R.id.iv_prof_subs_plan);

        tv_profile_transaction = (TextView) view.findViewById(R.id.tv_prof_transaction);
        im_profile_transaction = (ImageView) view.findViewById(R.id.iv_prof_transaction);

        tv_profile_loggedin_device = view.findViewById(R.id.tv_prof_logged_device);
        im_profile_loggedin_device = view.findViewById(R.id.iv_prof_logged_device);

        im_profile_delete_account = (ImageView) view.findViewById(R.id.iv_prof_delete_ac);
        im_profile_suggest = (ImageView) view.findViewById(R.id.iv_prof_suggest);
        im_profile_favourite = (ImageView) view.findViewById(R.id.iv_prof_fav);
        tv_profile_recent = (TextView) view.findViewById(R.id.tv_prof_recent);

        im_edit_profile.setOnClickListener(this::openProfileEdit);
        tv_profile_delete_account.setOnClickListener(this::onDeleteAccountClick);

        tv_profile_myplaylist.setOnClickListener(this::openMyPlaylist);
        tv_profile_favourite.setOnClickListener(this::openFavourites);
        tv_profile_downloads.setOnClickListener(this::openDownloads);
        tv_profile_recent.setOnClickListener(this::openRecentlyPlayed);
        tv_profile_suggest.setOnClickListener(this::openSuggestion);

        tv_profile_subscription_plan.setOnClickListener(this::openSubscription);
        tv_profile_transaction.setOnClickListener(this::openTransactions);
        // The same row serves both states: updateLoginUi labels it login or logout, and either tap
        // goes to SongActions.showLoginOrSheet.
        tv_profile_logout.setOnClickListener(this::logout);
        tv_profile_loggedin_device.setOnClickListener(this::openLoggedDevices);

        // Runs on each view creation, so the screen always starts from what PrefsStore holds at
        // that moment.
        updateLoginUi();

        return view;
    }

    /**
     * A user counts as a guest when not logged in, and also when logged in with an empty stored
     * uid. Guests lose the edit, email, plan, delete, suggest, favourites, subscription,
     * transaction and device rows. Signed-in users get them back, except that the subscription,
     * transaction and device rows also need AppConfig.isPlaying to be true.
     */
    private void updateLoginUi() {
        if (!userPrefs.isLoggedIn() || userPrefs.getUid().equals("")) {
            tv_profile_logout.setText(getString(R.string.login));

            im_edit_profile.setVisibility(View.GONE);
            tv_profile_email.setVisibility(View.GONE);
            tv_profile_current_subscription.setVisibility(View.GONE);
            tv_profile_subscription_expires_on.setVisibility(View.GONE);
            tv_profile_delete_account.setVisibility(View.GONE);
            im_profile_delete_account.setVisibility(View.GONE);
            tv_profile_suggest.setVisibility(View.GONE);
            im_profile_suggest.setVisibility(View.GONE);

            tv_profile_favourite.setVisibility(View.GONE);
            im_profile_favourite.setVisibility(View.GONE);
            tv_profile_subscription_plan.setVisibility(View.GONE);
            im_profile_subscription_plan.setVisibility(View.GONE);
            tv_profile_transaction.setVisibility(View.GONE);
            im_profile_transaction.setVisibility(View.GONE);
            tv_profile_loggedin_device.setVisibility(View.GONE);
            im_profile_loggedin_device.setVisibility(View.GONE);
        } else {
            tv_profile_logout.setText(getString(R.string.logout));

            im_edit_profile.setVisibility(View.VISIBLE);
            tv_profile_email.setVisibility(View.VISIBLE);
            tv_profile_current_subscription.setVisibility(View.VISIBLE);
            tv_profile_subscription_expires_on.setVisibility(View.VISIBLE);
            tv_profile_delete_account.setVisibility(View.VISIBLE);
            im_profile_delete_account.setVisibility(View.VISIBLE);
            tv_profile_suggest.setVisibility(View.VISIBLE);
            im_profile_suggest.setVisibility(View.VISIBLE);

            tv_profile_favourite.setVisibility(View.VISIBLE);
            im_profile_favourite.setVisibility(View.VISIBLE);

            if (AppConfig.isPlaying == true) {
                tv_profile_subscription_plan.setVisibility(View.VISIBLE);
                im_profile_subscription_plan.setVisibility(View.VISIBLE);
                tv_profile_transaction.setVisibility(View.VISIBLE);
                im_profile_transaction.setVisibility(View.VISIBLE);
                tv_profile_loggedin_device.setVisibility(View.VISIBLE);
                im_profile_loggedin_device.setVisibility(View.VISIBLE);
            } else {
                tv_profile_subscription_plan.setVisibility(View.GONE);
                im_profile_subscription_plan.setVisibility(View.GONE);
                tv_profile_transaction.setVisibility(View.GONE);
                im_profile_transaction.setVisibility(View.GONE);
                tv_profile_loggedin_device.setVisibility(View.GONE);
                im_profile_loggedin_device.setVisibility(View.GONE);
            }

            // Cached values from PrefsStore appear at once; fetchProfile replaces them when the
            // server answers.
            tv_profile_fname.setText(userPrefs.getUserName());
            tv_profile_email.setText(userPrefs.getEmail());

            fetchProfile();
        }
    }

    /**
     * Checks login again even though the edit icon is hidden for guests; a guest tap only gets a
     * toast.
     */
    private void openProfileEdit(View view) {
        if (userPrefs == null || !userPrefs.isLoggedIn() || userPrefs.getUid().equals("")) {
            Toast.makeText(getActivity(), getString(R.string.not_log), Toast.LENGTH_SHORT).show();
        } else {
            startActivity(new Intent(getActivity(), ProfileEditActivity.class));
        }
    }

    /**
     * Adds MyPlaylistFragment into R.id.fragment instead of replacing, so the screen below keeps
     * its views and state while hidden; the named back stack entry lets Back remove the new
     * fragment and show the hidden one again. requireActivity throws when detached, the host must
     * be MainActivity for the cast, and requireNonNull throws if it has no support action bar.
     */
    private void openMyPlaylist(View view) {
        MyPlaylistFragment fragment = new MyPlaylistFragment();
        FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Hides the screen on top of R.id.fragment.
        Fragment current = requireActivity().getSupportFragmentManager().findFragmentById(R.id.fragment);
        fragmentTransaction.hide(current);
        fragmentTransaction.add(R.id.fragment, fragment, requireActivity().getString(R.string.myplaylist));
        fragmentTransaction.addToBackStack(requireActivity().getString(R.string.myplaylist));
        fragmentTransaction.commit();
        Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setTitle(requireActivity().getString(R.string.myplaylist));
        Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
    }

    private void openLoggedDevices(View view) {
        Intent intent = new Intent(getActivity(), LoggedDevicesActivity.class);
        intent.putExtra("isFromApp", true);
        startActivity(intent);
    }

    /**
     * Same add-and-hide pattern as openMyPlaylist, tagged and titled with the favourite string.
     */
    private void openFavourites(View view) {
        FavouritesFragment fragment = new FavouritesFragment();
        FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        Fragment current = requireActivity().getSupportFragmentManager().findFragmentById(R.id.fragment);
        fragmentTransaction.hide(current);
        fragmentTransaction.add(R.id.fragment, fragment, requireActivity().getString(R.string.favourite));
        fragmentTransaction.addToBackStack(requireActivity().getString(R.string.favourite));
        fragmentTransaction.commit();
        Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setTitle(requireActivity().getString(R.string.favourite));
        Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Only navigates when requestAudioPermission returns true; on false nothing else happens here.
     * The downloads list is a SongsByCategoryFragment added with the same add-and-hide pattern
     * under the downloads string.
     */
    private void openDownloads(View view) {
        if (appHelper.requestAudioPermission(AppConfig.adTypeInterstitial)) {
            SongsByCategoryFragment fragment = new SongsByCategoryFragment();
            FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            Fragment current = requireActivity().getSupportFragmentManager().findFragmentById(R.id.fragment);
            fragmentTransaction.hide(current);
            fragmentTransaction.add(R.id.fragment, fragment, requireActivity().getString(R.string.downloads));
            fragmentTransaction.addToBackStack(requireActivity().getString(R.string.downloads));
            fragmentTransaction.commit();
            Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setTitle(requireActivity().getString(R.string.downloads));
            Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Recently played is shown with LatestFragment, using the same pattern and the recently_played
     * string as tag, back stack name and title.
     */
    private void openRecentlyPlayed(View view) {
        LatestFragment fragment = new LatestFragment();
        FragmentTransaction fragmentTransaction = requireActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        Fragment current = requireActivity().getSupportFragmentManager().findFragmentById(R.id.fragment);
        fragmentTransaction.hide(current);
        fragmentTransaction.add(R.id.fragment, fragment, requireActivity().getString(R.string.recently_played));
        fragmentTransaction.addToBackStack(requireActivity().getString(R.string.recently_played));
        fragmentTransaction.commit();
        Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setTitle(requireActivity().getString(R.string.recently_played));
        Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
    }

    private void openSuggestion(View view) {
        startActivity(new Intent(getActivity(), SuggestionActivity.class));
    }

    private void openSubscription(View view) {
        startActivity(new Intent(getActivity(), SubscriptionActivity.class));
    }

    private void openTransactions(View view) {
        startActivity(new Intent(getActivity(), TransactionActivity.class));
    }

    private void logout(View view) {
        appHelper.showLoginOrSheet();
    }

    private void onDeleteAccountClick(View view) {
        showDeleteAccountSheet();
    }

    /**
     * Dismisses the confirmation sheet before the request starts, so only the progress dialog from
     * deleteAccount stays on screen.
     */
    private void onConfirmDeleteClick(BottomSheetDialog dialog, View view) {
        dialog.dismiss();
        deleteAccount();
    }

    private static void dismissDialog(BottomSheetDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Returns silently when offline, unlike fetchProfile and deleteAccount, which show a toast.
     * The plan is saved only when responseCode is "1" and dataCount is "1", and it is taken from
     * the first list item; any other answer leaves PrefsStore and the views as they were.
     */
    private void checkSubscription() {
        if (!appHelper.isOnline()) {
            return;
        }
        // The request carries the stored uid and a zero, with every other field empty or null, and
        // the same address is given to buildRequest and to loadPlans.
        new PlanLoader(new ListLoadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String responseCode, String dataCount, String responseMessage, ArrayList<DownloadItem> list) {
                if (responseCode.equals("1") && dataCount.equals("1")) {
                    userPrefs.saveSubscription(true, list.get(0).getId(), list.get(0).getTitle(), list.get(0).getPath(), list.get(0).getLabel(), list.get(0).getCount(), list.get(0).isSelected(), list.get(0).isEnabled());
                    // The plan stays saved when the screen was left before the answer; getString
                    // below needs an attached fragment.
                    if (getActivity() == null) return;

                    // The views are redrawn from PrefsStore rather than from the answer, so they
                    // show what saveSubscription stored; the plan label gets a trailing space, and
                    // the expiry line reads the expires_on string, a space, then the stored date.
                    if (userPrefs.isSubscribed()) {
                        tv_profile_current_subscription.setText(userPrefs.getCurrentPlan().concat(" "));
                        tv_profile_subscription_expires_on.setText(getString(R.string.expires_on).concat(" ").concat(userPrefs.getExpireOn()));
                        tv_profile_current_subscription.setVisibility(View.VISIBLE);
                        tv_profile_subscription_expires_on.setVisibility(View.VISIBLE);
                    } else {
                        tv_profile_current_subscription.setVisibility(View.GONE);
                        tv_profile_subscription_expires_on.setVisibility(View.GONE);
                        checkSubscription();
                    }
                }
            }
        }, appHelper.buildRequest("https://musicapp.example/online_mp3_app/api/v1/check_user_plan", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", userPrefs.getUid(), "", null)).loadPlans("https://musicapp.example/online_mp3_app/api/v1/check_user_plan");
    }

    /**
     * Needs a connection and shows a toast when there is none. The progress dialog cannot be
     * cancelled by the user; the answer closes it.
     */
    private void deleteAccount() {
        if (!appHelper.isOnline()) {
            Toast.makeText(requireContext(), getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            return;
        }

        ProgressDialog progressDialog = new ProgressDialog(requireContext());
        progressDialog.setMessage(getResources().getString(R.string.deleting));
        progressDialog.setCancelable(false);
        progressDialog.show();

        StatusTask task = new StatusTask(new TripleStatusListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResult(String code, String status, String message) {
                // A rotation while deleting leaves this fragment detached and its dialog's window
                // gone with the old activity; the toasts need a context, so the answer is dropped.
                if (getActivity() == null) return;
                progressDialog.dismiss();
                // Only code "1" with status "1" counts as deleted: a toast confirms it and
                // logoutRemotely is called with the stored prefs. Code "1" with any other status
                // shows the server's message as sent; any other code shows the generic server
                // error.
                if (code.equals("1")) {
                    if (status.equals("1")) {
                        Toast.makeText(requireContext(), getString(R.string.account_del_succ), Toast.LENGTH_SHORT).show();
                        appHelper.logoutRemotely(userPrefs);
                    } else {
                        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(requireContext(), getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            }
        }, appHelper.buildRequest("https://musicapp.example/online_mp3_app/api/v1/account_delete", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", userPrefs.getUid(), "", null));

        // The request is built like the others, with only the uid and a zero filled, and the task
        // runs against the same address.
        task.execute("https://musicapp.example/online_mp3_app/api/v1/account_delete");
    }

    /**
     * Offline, it shows a toast and the cached name and email stay on screen.
     */
    private void fetchProfile() {
        if (!appHelper.isOnline()) {
            Toast.makeText(getActivity(), getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            return;
        }

        ProfileTask task = new ProfileTask(new OctoStringListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResult(String code, String status, String message, String uid, String name, String email, String phone, String imgUrl) {
                // The answer arrives asynchronously and may come after the fragment is detached;
                // returning early keeps getString and the dialogs away from a missing activity.
                if (getActivity() == null) {
                    return;
                }

                // Outcomes by code and status: "1"/"1" stores name, email, phone and image URL in
                // PrefsStore and redraws through refreshProfile; a "-2" in either place opens the
                // invalid-user dialog with the server message; code "1" with any other status logs
                // the user out through logoutRemotely; any other code only shows a toast. Example:
                // code "1" with status "0" signs the user out, while code "0" leaves them signed
                // in.
                if (code.equals("1")) {
                    if (status.equals("1")) {
                        userPrefs.setName(name);
                        userPrefs.setEmail(email);
                        userPrefs.setMobile(phone);
                        userPrefs.setProImage(imgUrl);
                        refreshProfile();
                    } else if (status.equals("-2")) {
                        appHelper.showInvalidUserDialog(message);
                    } else {
                        appHelper.logoutRemotely(userPrefs);
                    }
                } else if (code.equals("-2")) {
                    appHelper.showInvalidUserDialog(message);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.err_server), Toast.LENGTH_SHORT).show();
                }
            }
        }, appHelper.buildRequest("https://musicapp.example/online_mp3_app/api/v1/profile", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", userPrefs.getUid(), "", null));

        task.execute("https://musicapp.example/online_mp3_app/api/v1/profile");
    }

    /**
     * Reuses the logout sheet layout and overrides its title, message and button text, so its
     * logout button becomes the delete confirmation.
     */
    private void showDeleteAccountSheet() {
        View view = getLayoutInflater().inflate(R.layout.layout_bottom_logout, null);
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext());
        dialog.setContentView(view);
        // Clears the background of the Material bottom sheet container so only the inflated
        // layout's own background shows; the window is read after setContentView, once the dialog
        // holds the design_bottom_sheet view.
        dialog.getWindow().findViewById(com.google.android.material.R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        dialog.show();

        MaterialButton button = dialog.findViewById(R.id.btn_bottom_logout);
        MaterialButton cancel = dialog.findViewById(R.id.btn_bottom_cancel);
        TextView title = dialog.findViewById(R.id.tv1);
        TextView message = dialog.findViewById(R.id.tv2);
        title.setText(getString(R.string.delete_ac));
        message.setText(getString(R.string.sure_delete_ac));
        button.setText(getString(R.string.delete));
        button.setOnClickListener(v -> onConfirmDeleteClick(dialog, v));
        cancel.setOnClickListener(v -> dismissDialog(dialog, v));
    }

    /**
     * Reads everything from PrefsStore, so callers must store new values first, as fetchProfile
     * does before calling it.
     */
    public void refreshProfile() {
        tv_profile_fname.setText(userPrefs.getUserName());
        tv_profile_email.setText(userPrefs.getEmail());
        // Picasso throws on an empty path, so the image is only requested for a non-empty URL;
        // with an empty one the current image stays.
        if (!userPrefs.getProImage().equals("")) {
            Picasso.get().load(userPrefs.getProImage()).into(im_profile);
        }
        // With AppConfig.isPlaying true, a subscribed user sees the plan and expiry, while for an
        // unsubscribed one they are hidden and checkSubscription asks the server. With it false,
        // the subscription, transaction and device rows are hidden, but the plan and expiry lines
        // keep whatever visibility they already had.
        if (AppConfig.isPlaying == true) {
            if (userPrefs.isSubscribed()) {
                tv_profile_current_subscription.setText(userPrefs.getCurrentPlan().concat(" "));
                tv_profile_subscription_expires_on.setText(getString(R.string.expires_on).concat(" ").concat(userPrefs.getExpireOn()));
                tv_profile_current_subscription.setVisibility(View.VISIBLE);
                tv_profile_subscription_expires_on.setVisibility(View.VISIBLE);
            } else {
                tv_profile_current_subscription.setVisibility(View.GONE);
                tv_profile_subscription_expires_on.setVisibility(View.GONE);
                checkSubscription();
            }
        } else {
            tv_profile_subscription_plan.setVisibility(View.GONE);
            im_profile_subscription_plan.setVisibility(View.GONE);
            tv_profile_transaction.setVisibility(View.GONE);
            im_profile_transaction.setVisibility(View.GONE);
            tv_profile_loggedin_device.setVisibility(View.GONE);
            im_profile_loggedin_device.setVisibility(View.GONE);
        }
    }


    @Override
    public void onResume() {
        // Catches a login finished on another screen: a logged-in user with the email row still
        // hidden means the guest layout is showing, so the whole layout is rebuilt.
        if (userPrefs != null && userPrefs.isLoggedIn() && tv_profile_email != null && tv_profile_email.getVisibility() == View.GONE) {
            updateLoginUi();
        }
        if (AppConfig.isProfileUpdated) {
            // The flag is cleared before the redraw so that one profile update gives one refresh.
            AppConfig.isProfileUpdated = false;
            refreshProfile();
        }
        super.onResume();
    }
}
