/*
 * Lets the user link or unlink Facebook and Google sign-ins and shows which ones are linked. Every
 * request runs through one activity-scoped loader, id 1013, whose arguments pick the
 * LinkAccountLoader variant: none for a state query, networkId alone to unlink, and networkId plus
 * token to link (0 is Facebook, 1 is Google). Sign-in results arrive through the Facebook callback
 * or onActivityResult, set the button to state 3 and restart the loader. onLoadFinished destroys
 * the loader and maps its result onto both buttons.
 */
package com.pridelio.academygo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.pridelio.academygo.R;
import com.pridelio.academygo.fragment.core.BaseFragment;
import com.pridelio.academygo.helper.DialogHelper;
import com.pridelio.academygo.helper.NetworkHelper;
import com.pridelio.academygo.loader.LinkAccountLoader;
import com.pridelio.academygo.view.LoginBtn;

import java.util.ArrayList;
import java.util.List;

public class AccountFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Object> {
    private static final int REQUEST_CODE_GOOGLE_SIGN_IN = 2237;
    /**
     * Static, so it outlives the fragment: only the first view in the process, or the first after
     * reset, forces a state refresh, and only once the device is online.
     */
    private static boolean sRefreshed;
    private LoginBtn mFacebook;
    private LoginBtn mGoogle;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View mView;
    private LoginManager mFacebookLoginManager;
    private CallbackManager mFacebookCallbackManager;
    private GoogleSignInClient mGoogleSignInClient;

    public static void reset() {
        sRefreshed = false;
    }

    FacebookCallback mFacebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            // The callback can arrive after the fragment has been detached, and isAdded guards the
            // UI and loader calls that need an attached fragment.
            if (!isAdded()) {
                return;
            }

            mFacebook.setState(3);
            Bundle params = new Bundle();
            params.putString("networkToken", loginResult.getAccessToken().getToken());
            params.putInt("networkId", 0);
            getMama().getSupportLoaderManager().restartLoader(1013, params, AccountFragment.this).forceLoad();
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException e) {
            // Falls back to the generic error text when the exception has no message.
            DialogHelper.INSTANCE.showDialogWithActionButtons(getMama(), true, R.string.error,
                    e.getMessage() != null ? e.getMessage() : getString(R.string.error_unknown), R.string.ok);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_account, null);
        getMama().showBackArrow(false);
        getMama().setTitle(R.string.account);

        mSwipeRefreshLayout = mView.findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorPrimaryDark);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initiateStateLoading();
            }
        });

        mFacebook = mView.findViewById(R.id.facebook);
        mFacebook.checkState();
        mFacebook.setLinkListener(new LoginBtn.LinkListener() {
            @Override
            public void onLinkClick() {
                if (!NetworkHelper.isOnline(getMama(), NetworkHelper.ALERT)) {
                    return;
                }

                List<String> permissionNeeds = new ArrayList<>();
                permissionNeeds.add("email");
                permissionNeeds.add("public_profile");

                mFacebookLoginManager.logInWithReadPermissions(AccountFragment.this, permissionNeeds);
            }

            @Override
            public void onUnlinkClick() {
                unlink(0);
            }
        });

        mGoogle = mView.findViewById(R.id.google);
        mGoogle.checkState();
        mGoogle.setLinkListener(new LoginBtn.LinkListener() {
            @Override
            public void onLinkClick() {
                if (!NetworkHelper.isOnline(getMama(), NetworkHelper.ALERT)) {
                    return;
                }

                Intent intent = mGoogleSignInClient.getSignInIntent();
                startActivityForResult(intent, REQUEST_CODE_GOOGLE_SIGN_IN);
            }

            @Override
            public void onUnlinkClick() {
                unlink(1);
            }
        });

        if (!sRefreshed) {
            // Posted, so it runs after onCreateView has returned. sRefreshed is set only when the
            // online check passes, so an offline first visit tries again the next time the view is
            // created.
            mView.post(new Runnable() {
                @Override
                public void run() {
                    if (!NetworkHelper.isOnline(getMama(), mView, NetworkHelper.SNACK)) {
                        return;
                    }

                    sRefreshed = true;
                    mSwipeRefreshLayout.setRefreshing(true);
                    getMama().getSupportLoaderManager().restartLoader(1013, null, AccountFragment.this).forceLoad();
                }
            });
        } else {
            // The loader lives in the activity's LoaderManager, so initLoader reattaches to a
            // request still running from an earlier fragment instead of starting a new one.
            getMama().getSupportLoaderManager().initLoader(1013, null, this);
        }

        // A new CallbackManager is made for each view. onActivityResult must forward results to
        // it, or the Facebook callback never fires.
        mFacebookCallbackManager = CallbackManager.Factory.create();
        mFacebookLoginManager = LoginManager.getInstance();
        mFacebookLoginManager.registerCallback(mFacebookCallbackManager, mFacebookCallback);

        // Requesting the ID token is what makes account.getIdToken return a value in
        // handleGoogleSignInResult, where it is sent as networkToken.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.google_web_client_id))
                .requestEmail()
                .requestProfile()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(getMama(), options);

        return mView;
    }

    /**
     * Asks for confirmation first; only the positive action, and only when online, reaches
     * doUnlink.
     */
    private void unlink(final int networkId) {
        DialogHelper.INSTANCE.showDialogWithActionButtons(getContext(), true, 0,
                R.string.do_you_want_to_unlink, R.string.unlink, R.string.cancel, new DialogHelper.OnActionListener() {
                    @Override
                    public void onPositive(Object arg) {
                        if (!NetworkHelper.isOnline(getMama(), mView, NetworkHelper.SNACK)) {
                            return;
                        }

                        doUnlink(networkId);
                    }
                });
    }

    private void doUnlink(int networkId) {
        // networkId 0 selects the Facebook button; any other value selects the Google one.
        if (networkId == 0) {
            mFacebook.setState(3);
        } else {
            mGoogle.setState(3);
        }

        getMama().getSupportLoaderManager().destroyLoader(1013);
        Bundle params = new Bundle();
        params.putInt("networkId", networkId);
        // A bundle with networkId but no networkToken makes onCreateLoader build the unlink
        // loader.
        getMama().getSupportLoaderManager().restartLoader(1013, params, this).forceLoad();
    }

    private void initiateStateLoading() {
        // When offline, the pull-to-refresh spinner is stopped here, since no loader result will
        // come to stop it.
        if (!NetworkHelper.isOnline(getMama(), mView, NetworkHelper.SNACK)) {
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }

        getMama().getSupportLoaderManager().destroyLoader(1013);
        getMama().getSupportLoaderManager().restartLoader(1013, null, this).forceLoad();
    }

    @NonNull
    @Override
    public Loader<Object> onCreateLoader(int id, @Nullable Bundle args) {
        // link account loading state
        if (args == null) {
            return new LinkAccountLoader(getContext());
        } else if (args.containsKey("networkId") && !args.containsKey("networkToken")) {
            return new LinkAccountLoader(getContext(), args.getInt("networkId"));
        }

        return new LinkAccountLoader(getContext(), args.getString("networkToken"), args.getInt("networkId"));
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Object> loader, Object data) {
        // The loader belongs to the activity, so a result can arrive while this fragment is not
        // attached.
        if (!isAdded()) {
            return;
        }

        // Destroyed after each result, so a later initLoader doesn't have this result delivered to
        // it again.
        getMama().getSupportLoaderManager().destroyLoader(1013);

        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }

        // A List holds the names of the linked providers. For example, a list with only "google"
        // sets Facebook to 2 and Google to 1.
        if (data instanceof List) {
            List<String> providers = (List<String>) data;
            mFacebook.setState(providers.contains("fb") ? 1 : 2);
            mGoogle.setState(providers.contains("google") ? 1 : 2);
        } else if (data instanceof Integer) {
            int status = (Integer) data;
            if (status == 0) {
                DialogHelper.INSTANCE.showDialogWithActionButtons(getActivity(), true, R.string.error,
                        R.string.error_unknown, R.string.ok);
                mFacebook.setState(0);
                mGoogle.setState(0);
            } else if (status == 1) {
                mFacebook.setState(0);
                mGoogle.setState(0);
                initiateStateLoading();
            }
        }
    }

    private void handleGoogleSignInResult(Task<GoogleSignInAccount> task) {
        // A failed or cancelled sign-in returns without touching the button state.
        if (!task.isSuccessful()) {
            return;
        }

        try {
            // getResult rethrows a stored failure as ApiException, which the catch below handles.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            mGoogle.setState(3);
            Bundle params = new Bundle();
            params.putString("networkToken", account.getIdToken());
            params.putInt("networkId", 1);
            getMama().getSupportLoaderManager().restartLoader(1013, params, this).forceLoad();
        } catch (ApiException exception) {
            // TODO show google sign in error
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Google results come back under this fragment's own request code. Every other result goes
        // to the Facebook CallbackManager, which recognises its own login requests.
        if (requestCode == REQUEST_CODE_GOOGLE_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task);
        } else {
            mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Object> loader) {
    }
}
