/*
 * Runs an online chess client. The activity hosts the CGame screen and, every 300 ms, CheckAd
 * reads and clears request flags the game sets, then acts on them through other services. Those
 * services are Firebase Realtime Database matchmaking (Waiting and Gaming nodes), spectator rooms
 * under ROOM_LIST, Firestore cloud saves and a leaderboard mirror, Play Games sign-in,
 * achievements and leaderboards, and banner and interstitial ads. Players exchange space-separated
 * text messages: each side writes to the other's inbox and handles incoming ones in
 * onRealTimeMessageReceived. State is shared through static fields, the mygame flags and curTime,
 * which only CheckAd refreshes. onCreate must run first, because it builds the listeners, the
 * handler and the runnables that later methods use.
 */
package com.obvora.drchess;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvora.drchess.tool.LeaderboardEntry;
import com.obvora.drchess.tool.MatchInfo;
import com.obvora.framework.EloRatingHelper;
import com.obvora.framework.Screen;
import com.obvora.framework.impl.Game;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameActivity extends Game {
    /**
     * Set true by onPause and onStop, and false by onStart and onResume. While it is true, CheckAd
     * keeps running the clock of a live game and incoming moves are applied at once instead of
     * being queued.
     */
    public static boolean bPauseOrStop = false;
    /**
     * Set true only in onConnected, once the current player has loaded; sign-in-only actions and
     * the cloud save check this flag through isSignedIn.
     */
    public static boolean bSignedIn = false;
    /**
     * Root node of the spectator rooms; isEnableWatchMygame treats the value "Debug_RoomList" as
     * always watchable.
     */
    public static String ROOM_LIST = "RoomList";
    /**
     * Stays "Player" until sign-in fills in the display name; CheckAd refuses to start an online
     * match while the name still equals "Player" (ignoring case).
     */
    public static String myName = "Player";
    public static String myID = "id";
    /**
     * Server clock offset in milliseconds from .info/serverTimeOffset, added to the local clock
     * wherever room timestamps are written.
     */
    public static int iBiasedTime = 0;
    /**
     * In-memory save record: loadLocal replaces it at start-up, and processStateLoaded replaces it
     * when the cloud copy wins.
     */
    public static SaveData mSaveGame = new SaveData();
    /**
     * Becomes true once the cloud load has finished, failed or found nothing; saveToCloud, the
     * reset dialog and online matching wait for it.
     */
    public static boolean mAlreadyLoadedState = false;
    static final String TAG = "GameActivity";
    /**
     * Rating both players need before a game is published for spectators; remote config can raise
     * it but is floored at 28000.
     */
    public static int iWatchGameEnableRating = 28000;
    public static final Random rand = new Random();
    /**
     * Drawn once per process, in the range 1 to 9999.
     */
    public static final int randomSeed = rand.nextInt(9999)+1;
    public static AdStatusListener adlistener;
    public static FirebaseAnalytics mFirebaseAnalytics;
    public static boolean bDebug = false;
    /**
     * Core count from getNumCores, clamped by onCreate to 1..8.
     */
    public static int iDeviceCPUCount = 1;
    /**
     * Sent in the "R" message; a peer with a different value triggers the version handling in
     * onRealTimeMessageReceived.
     */
    public static int verCode = 60;
    /**
     * Widest allowed difference between players' 4000-point rating bands in random matching; it
     * also widens the rating clamp in searchRoom and FirebaseCreateRoom. Remote config may change
     * it, with a floor of 4000.
     */
    private int iRatingMaxGap = 8000;
    /**
     * Minimum client version from remote config; it stays 0, and so never blocks, until a fetch
     * succeeds.
     */
    private int iFBAppVersion;
    /**
     * Top safe inset in pixels, filled by getCutoutHeight and used as the banner's top margin.
     */
    public int iCutOut = 0;
    /**
     * Keys of the last two Gaming rooms this device used; both are deleted again on leaving and
     * before a new search, so stale rooms do not linger.
     */
    private String strLastGamingRoom = null;
    private String strLastLastRoom = null;
    Handler handle;
    Runnable rCheckAd;
    Runnable rRetry;
    Runnable rSender;
    /**
     * Tells onSurfaceCreated to preload the assets on the first surface and reload them on later
     * ones.
     */
    boolean firstTimeCreate = true;
    CGame mygame = null;
    private AdView gadView = null;
    private InterstitialAd interstitial = null;
    LeaderboardLoader mLeaderboardLoader = null;
    boolean bAdmobAttached = false;
    FirebaseRemoteConfig mFirebaseRemoteConfig;
    private FirebaseFirestore db;
    boolean bEnableWatchMyGame = false;
    /**
     * Time of the last cloud upload; saveSetting waits 40 s between non-forced uploads.
     */
    long lastCloudSaveTime = 0;
    /**
     * Refreshed only at the start of each CheckAd tick, so every throttle and timeout that
     * compares against it moves in steps of about 300 ms.
     */
    private long curTime = System.currentTimeMillis();
    /**
     * Allows one delayed retry of searchRoom after a failed join; startOnlineGame resets it.
     */
    private int iRetryCount = 0;
    /**
     * Counts interstitial requests made during a session, capped at 5; initAds resets it.
     */
    private int iInterRetry = 0;

    com.google.firebase.database.FirebaseDatabase database;
    /**
     * ROOM_LIST child of the current spectator room; clearPlayGame deletes the whole node and
     * clears this reference.
     */
    com.google.firebase.database.DatabaseReference mMyGameDatabase;
    com.google.firebase.database.DatabaseReference mRoomListDatabase;
    /**
     * Notation child of a spectator room. The creator writes moves through it, and a spectator
     * listens on it with watchGameListener; clearWatchGame detaches the listener and drops the
     * reference.
     */
    com.google.firebase.database.DatabaseReference mRoomNotationDatabase;
    int iLastReceivedIndex;
    /**
     * True on the device that created the Gaming room. It picks the inbox and outbox pair, and
     * only this side starts games and writes the spectator notation.
     */
    boolean bCreator = false;
    boolean bFriendlyMatch = false;
    /**
     * Set when .info/connected reports false and cleared by startOnlineGame; onDisconnected uses
     * it to decide between a local connection loss and a departed opponent.
     */
    boolean bDisconnectedOnGame = false;
    /**
     * True once a session is established (on "S", or after a successful join). It gates
     * sendMessage and enables the ping and timeout checks in CheckAd.
     */
    boolean mMultiPlayer = false;
    /**
     * Scratch map shared by sendMessage and pushMoveData; each clears it first, so only one entry
     * goes into each updateChildren call.
     */
    Map<String, Object> post = new HashMap<String, Object>();

    /**
     * Remembers which achievements this instance has already unlocked, so that each unlock call is
     * made at most once per activity instance.
     */
    boolean bUnlock1 = false, bUnlock2 = false, bUnlock3 = false, bUnlock4 = false, bUnlock5 = false;
    boolean bUnlock6 = false, bUnlock7 = false, bUnlock8 = false, bUnlock9 = false, bUnlock10 = false;
    boolean bUnlock11 = false, bUnlock12 = false, bUnlock13 = false, bUnlock14 = false, bUnlock15 = false;
    boolean bUnlock16 = false;
    private AchievementsClient mAchievementsClient = null;
    private LeaderboardsClient mLeaderboardsClient = null;

    private long lastRefreshHighScoreTime;
    private long lastLoadMoreHighScoreTime;

    private long lastUpdateRoomList;
    /**
     * Key of the next outgoing message, reset to 0 when a room is created or joined, so the first
     * message in each room is stored under "0".
     */
    private int iSendCount = 0;
    /**
     * 0 for random matching, or 100..999 for a friendly match on an agreed channel; only Waiting
     * entries with the same channel are joined.
     */
    private int iChannel = 0;
    /**
     * Start of the current search, used to report how long matching took.
     */
    private long lastAutoMatchCreateTime;
    private long lastshowInterstitialTime;
    private long lastInterRequestTime;

    /**
     * Gaming node of the current session. startQuickOnlineGame refuses to begin while it is set,
     * and sendMessage refuses to send while it is null.
     */
    private DatabaseReference room = null;
    /**
     * Waiting entry this device advertised as creator; leaveRoom deletes it.
     */
    private DatabaseReference roomWait = null;

    ValueEventListener mListenerRoom;
    ChildEventListener mListenerMessage;
    ChildEventListener watchGameListener;
    ValueEventListener connectedListener, serverTimeOffsetListener;

    /**
     * Ping timestamps: CheckAd sends "G" after 3 s without sending anything, and calls
     * onDisconnected after 25 s without receiving anything.
     */
    private long lastPingSentTime;
    private long lastPingReceivedTime;

    private ActivityResultLauncher<Intent> achievementsLauncher;

    /**
     * Handles this player's own leaderboard entry. It updates Assets.gpMyRank and the board's
     * rank, and shows a rank-up toast when the rank improves.
     */
    private OnSuccessListener<AnnotatedData<LeaderboardScore>> mPlayerScoreResultCallback = new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {
        @Override
        public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
            LeaderboardScore leaderboardscore = leaderboardScoreAnnotatedData.get();
            if (leaderboardscore != null) {
                if (leaderboardscore.getScoreHolder().getPlayerId().equalsIgnoreCase(myID)) {
                    int srank = (int) leaderboardscore.getRank();
                    // A first place is reported as rank 0 (unranked) unless the saved rating is at
                    // least 28000.
                    if ( srank < 2 ) {
                        if (mSaveGame.iGetRating()< 28000) {
                            srank = 0;
                        }
                    }
                    // oldrank is read before setData so that the improvement check below compares
                    // the previous rank with the new one.
                    if (Assets.gpMyRank == null) Assets.gpMyRank = new LeaderboardEntry();
                    int oldrank = Assets.gpMyRank.rank;
                    Assets.gpMyRank.setData(leaderboardscore.getScoreHolderDisplayName(), leaderboardscore.getScoreTag(), leaderboardscore.getRawScore(), srank);

                    if (mygame != null) {
                        if (mygame.board != null) {
                            if (mygame.board.me != null)
                                mygame.board.me.iRank = srank;
                        }
                    }

                    // A lower number is a better rank, and 0 means unknown. Going from 40 to 35
                    // shows the toast, but going from 0 to 12 on the first load does not, because
                    // 0 > 12 is false.
                    if (oldrank > srank && srank > 0) {
                        if (mygame != null) {
                            if (mygame.toast != null) {
                                mygame.toast.generate( oldrank, srank );
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Initializes Firebase and builds the message, room and watch listeners, storing them in
     * fields to be attached later. It registers the connection and clock-offset listeners straight
     * away and starts a remote-config fetch.
     */
    private void createFireBase()
    {
        FirebaseApp.initializeApp(this);
        db = FirebaseFirestore.getInstance();

        database = FirebaseDatabase.getInstance();
        mRoomListDatabase = database.getReference(ROOM_LIST);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Default settings; only the values fetched below are used.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        // Attached to this side's inbox (ToCreator or ToJoiner). Each message is handled and then
        // deleted, so the inbox holds only unread entries and an entry is not delivered again if a
        // listener is attached later.
        mListenerMessage = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull com.google.firebase.database.DataSnapshot snapshot, @Nullable String previousChildName) {

                // Events that arrive after leaveRoom has cleared room are ignored.
                if(room==null) return;
                try {
                    String value = snapshot.getValue(String.class);
                    onRealTimeMessageReceived(value);

                    String childKey = snapshot.getKey();
                    if(childKey!=null&&room!=null)
                    {
                        // The creator reads ToCreator and the joiner reads ToJoiner, which mirrors
                        // the outbox choice in sendMessage.
                        if(bCreator) room.child("ToCreator").child(childKey).removeValue();
                        else room.child("ToJoiner").child(childKey).removeValue();
                    }
                }catch (Exception e)
                {
                    if (bDebug) Log.e(TAG, "Exception onChildAdded.");
                }
            }

            @Override
            public void onChildChanged(@NonNull com.google.firebase.database.DataSnapshot snapshot, @Nullable String previousChildName) {
            }

            @Override
            public void onChildRemoved(@NonNull com.google.firebase.database.DataSnapshot snapshot) {
            }

            @Override
            public void onChildMoved(@NonNull com.google.firebase.database.DataSnapshot snapshot, @Nullable String previousChildName) {
            }

            @Override
            public void onCancelled(@NonNull com.google.firebase.database.DatabaseError error) {
            }
        };

        // Attached to room/Live. A null value means the Gaming node was deleted, as the other
        // side's leaveRoom does, so this side treats it as the opponent leaving.
        mListenerRoom = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull com.google.firebase.database.DataSnapshot snapshot) {
                if(snapshot.getValue()==null){
                    onOpponentLeft();
                }
            }

            @Override
            public void onCancelled(@NonNull com.google.firebase.database.DatabaseError error) {
            }
        };

        // Only a false value sets the flag; reconnecting does not clear it. A null value fails to
        // unbox, and the catch swallows that.
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference(".info/connected").addValueEventListener(connectedListener = new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onDataChange(@NonNull com.google.firebase.database.DataSnapshot dataSnapshot) {
                try {
                    boolean connected = dataSnapshot.getValue(Boolean.class);
                    if (!connected) {
                        bDisconnectedOnGame = true;
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onCancelled(@NonNull com.google.firebase.database.DatabaseError databaseError) {

            }
        });

        // The offset arrives in milliseconds as a double and is truncated to int.
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference(".info/serverTimeOffset").addValueEventListener(serverTimeOffsetListener = new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onDataChange(@NonNull com.google.firebase.database.DataSnapshot dataSnapshot) {
                try {
                    double offset = dataSnapshot.getValue(Double.class);
                    iBiasedTime = (int) offset;

                    if (bDebug) Log.e(TAG, "iBiasedTime : " + iBiasedTime);
                } catch (Exception e) {

                }
            }

            @Override
            public void onCancelled(@NonNull com.google.firebase.database.DatabaseError databaseError) {

            }
        });

        // Replays a watched game. Each new Notation child is stored at an index taken from its
        // predecessor's key and parsed into the selected room's GameRecord; playback advances when
        // the index reaches moveCursor.max.
        watchGameListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull com.google.firebase.database.DataSnapshot snapshot, @Nullable String previousChildName) {
                try {
                    // The index comes from the previous sibling's key, or 0 for the first child.
                    // With consecutive numeric keys 1, 2, 3 the predecessors are null, 1 and 2, so
                    // the moves are stored at indices 0, 1 and 2.
                    String childKey = previousChildName;
                    if(childKey==null) childKey = "0";
                    int iIndex = Integer.parseInt(childKey);
                    iLastReceivedIndex = iIndex;
                    // Entries below moveCursor.max are ignored. When the entry at moveCursor.max arrives, playback
                    // advances.
                    if (mygame.moveCursor.max <= iIndex) {

                        if (bDebug) Log.e("Error", "prevChildKey : " + childKey);

                        // index is the room the player chose in the list; if it is out of range
                        // the event is dropped without ending the watch.
                        int iNav = mygame.tabinfoRoom.index;
                        int iTotal = mygame.tabinfoRoom.roomList.size();
                        if(iNav<0||iNav>=iTotal) return;

                        String strContent = snapshot.getValue(String.class);
                        String[] contents = strContent.split(",");
                        GameRecord rHistory;
                        rHistory = mygame.tabinfoRoom.roomList.get(iNav).notation;
                        // The value is "position,pieceInfo" as written by pushMoveData. A parse failure, an
                        // out-of-range index or a null game ends watching through the catch.
                        rHistory.recordPosition[iIndex] = Byte.parseByte(contents[0]);
                        rHistory.recordPieceInfo[iIndex] = Byte.parseByte(contents[1]);
                        // Playback moves on only when the expected entry arrives; later entries
                        // are stored ahead. The argument passes whether the activity is in the
                        // foreground.
                        if (iIndex == mygame.moveCursor.max) {
                            mygame.watchGameNext(!bPauseOrStop);
                        }
                    }
                }catch (Exception e)
                {
                    // Any failure, such as a missing comma, a bad byte or a null game, ends the
                    // watch.
                    if(mygame!=null) mygame.g_bWatchGameEnded = true;
                }
            }

            @Override
            public void onChildChanged(@NonNull com.google.firebase.database.DataSnapshot snapshot, @Nullable String previousChildName) {
                if(bDebug) Log.e("Error", "Change!!!");
            }

            @Override
            public void onChildRemoved(@NonNull com.google.firebase.database.DataSnapshot snapshot) {
                // Removed children mean the creator's clearPlayGame deleted the room, so the
                // watched game is over.
                if(mygame!=null) mygame.g_bWatchGameEnded = true;
            }

            @Override
            public void onChildMoved(@NonNull com.google.firebase.database.DataSnapshot snapshot, @Nullable String previousChildName) {
            }

            @Override
            public void onCancelled(@NonNull com.google.firebase.database.DatabaseError error) {
            }
        };

        // When the fetch fails, the defaults stay: gap 8000, watch rating 28000 and app version 0.
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                if(task.isSuccessful())
                {
                    // getLong returns 0 for a missing key, so a missing iRatingGap becomes 4000
                    // through the floor below, not the field's initial 8000.
                    iFBAppVersion = (int) mFirebaseRemoteConfig.getLong("iAppVersion");
                    iRatingMaxGap = (int) mFirebaseRemoteConfig.getLong("iRatingGap");
                    iWatchGameEnableRating = (int) mFirebaseRemoteConfig.getLong("iWatchGameEnableRating");
                    // Floors keep remote values from lowering these thresholds below the built-in
                    // ones.
                    if(iWatchGameEnableRating<28000) iWatchGameEnableRating = 28000;
                    if(iRatingMaxGap<4000) iRatingMaxGap = 4000;
                }
            }
        });
    }

    /**
     * Asks for a three-digit channel and starts a friendly match on it. Any current room is left
     * first, so startQuickOnlineGame does not refuse because room is still set.
     */
    private void dialogChannel() {
        leaveRoom();

        final EditText textEdit = new EditText(this);

        AlertDialog.Builder alert = makeDialog();

        alert.setTitle(getString(R.string.title_dialog_input_channel));
        alert.setMessage(getString(R.string.message_dialog_input_channel));

        textEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        alert.setView(textEdit);

        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Only exactly three digits from 100 to 999 are accepted; "012" has the right
                // length but fails the > 99 test. Anything else shows the prompt text again as a
                // toast.
                boolean bValid = false;
                String value = textEdit.getText().toString();
                if(value.length()==3)
                {
                    int channel = Integer.parseInt(value);
                    if(channel>99&&channel<1000)
                    {
                        bValid = true;
                        mygame.convertFromSaveGameToMe();
                        mygame.g_fSandWatchTime = 0;
                        startQuickOnlineGame(channel);
                    }
                }
                if(!bValid)
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.message_dialog_input_channel), Toast.LENGTH_LONG).show();
                }
            }
        });

        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        Dialog dialog = alert.create();
        // Requests the soft keyboard once the dialog is visible, so the number field can be typed
        // into straight away.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (mgr != null) {
                    mgr.showSoftInput(textEdit, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

        dialog.show();
    }

    /**
     * Confirms a statistics reset. The message shows how many resets remain: with iReset at 1 it
     * shows 2.
     */
    private void dialogReset() {
        AlertDialog.Builder alertDialogBuilder = makeDialog();

        // The remaining count is 3 minus the resets already used.
        alertDialogBuilder.setMessage(getString(R.string.message_reset_game)+"\n"+(3-mSaveGame.iReset)+getString(R.string.message_remain_count));
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                        // The conditions are checked again on confirmation because sign-in, rating
                        // or load state may have changed while the dialog was open.
                        // saveSetting(true) uploads at once, so the cloud copy cannot win back the
                        // old record.
                        if(bSignedIn && (mSaveGame.iGetRating()<16000) && mSaveGame.iReset<3 && mAlreadyLoadedState) {
                            mSaveGame.reset();
                            saveSetting(true);
                            if(mygame!=null) mygame.convertFromSaveGameToMe();
                        }
                    }
                });
        alertDialogBuilder.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setTitle(getString(R.string.title_reset_game));
        alertDialog.show();
    }

    /**
     * Sizes an anchored adaptive banner to the full screen width in dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        // Pixels divided by density gives dp: 1080 px at density 3.0 gives a width of 360.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getPortraitAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Counts the cpu0, cpu1, … entries in the kernel's CPU directory. Any failure, including
     * listFiles returning null, yields 1.
     */
    private int getNumCores() {
        try {
            // Private Class to display only CPU devices in the directory listing
            class CpuDirectoryFilter implements FileFilter {
                @Override
                public boolean accept(File pathname) {
                    // Check if filename is "cpu", followed by digits
                    if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            }

            // Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            // Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuDirectoryFilter());
            // Return the number of cores (virtual CPU devices)
            return files.length;
        } catch (Exception e) {
            // Return one if unable to access system
            return 1;
        }
    }




    /**
     * Decides whether the game about to start is published for spectators and stores the answer in
     * bEnableWatchMyGame, which pushMoveData reads.
     */
    private boolean isEnableWatchMygame() {
        int iMinRating = mygame.board.opp.iRating;
        // An opponent rating of 0 (not yet known) falls back to the player's own. With a threshold
        // of 28000, ratings of 30000 and 0 are treated as 30000 each, so the game is published.
        if(iMinRating==0) iMinRating = mygame.board.me.iRating;
        if(mygame.board.me.iRating>=iWatchGameEnableRating&&iMinRating>=iWatchGameEnableRating) {
            bEnableWatchMyGame = true;
        }
        else { bEnableWatchMyGame = false; }

        // The debug room list publishes every game regardless of rating.
        if(ROOM_LIST.equals("Debug_RoomList")){
            bEnableWatchMyGame = true;
        }

        return bEnableWatchMyGame;
    }

    private boolean isSignedIn() {
        return bSignedIn;
    }

    /**
     * Called after silent or interactive sign-in succeeds. It fetches the Play Games clients, then
     * loads the current player.
     */
    private void onConnected() {
        mAchievementsClient = PlayGames.getAchievementsClient(this);
        mLeaderboardsClient = PlayGames.getLeaderboardsClient(this);

        PlayersClient playerClient = PlayGames.getPlayersClient(this);
        playerClient.getCurrentPlayer().addOnCompleteListener( new OnCompleteListener<Player>() {
            @Override
            public void onComplete(@NonNull Task<Player> task) {
                if (task.isSuccessful()) {
                    Player p = task.getResult();
                    if(p!=null)
                    {
                        // The identity is set before loadFromCloud, which needs myID.
                        bSignedIn = true;
                        myName = p.getDisplayName();
                        myID = p.getPlayerId();

                        // Cloud load starts before anything reads the save; processStateLoaded
                        // merges the result.
                        loadFromCloud();

                        if(mygame!=null) { if(mygame.board!=null) { mygame.board.me.cName = myName; } }

                        // The player's own rank is fetched only if it is not already cached.
                        if(Assets.gpMyRank==null) {
                            if(mLeaderboardsClient!=null)
                            {
                                mLeaderboardsClient.loadCurrentPlayerLeaderboardScore(
                                        getString(R.string.leaderboard_rank),
                                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                                        LeaderboardVariant.COLLECTION_PUBLIC).addOnSuccessListener(mPlayerScoreResultCallback);
                            }
                        }

                        // Loads the top 17 scores for the leaderboard tab; bConnecting marks a
                        // load in flight so that refreshHighScore and loadMoreLeaderboard hold
                        // off.
                        if(mLeaderboardLoader!=null) {
                            if(mLeaderboardsClient!=null)
                            {
                                mLeaderboardLoader.bConnecting = true;
                                mLeaderboardsClient.loadTopScores(
                                        getString(R.string.leaderboard_rank),
                                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                                        LeaderboardVariant.COLLECTION_PUBLIC,
                                        17).addOnSuccessListener(mLeaderboardLoader);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Pages in 25 more leaderboard scores, at most once every 3 s.
     */
    private void loadMoreLeaderboard()
    {
        if(curTime-lastLoadMoreHighScoreTime>3000)
        {
            if(mLeaderboardsClient!=null) {
                LeaderboardScoreBuffer buffer = mLeaderboardLoader.scorebuffer;
                // Paging needs the buffer from an earlier load and no other load in flight.
                if(buffer!=null&&!mLeaderboardLoader.bConnecting)
                {
                    lastLoadMoreHighScoreTime = curTime;
                    mLeaderboardLoader.bConnecting = true;
                    mLeaderboardsClient.loadMoreScores(buffer, 25, 0).addOnSuccessListener(mLeaderboardLoader);
                }
            }
        }
    }

    /**
     * Points the play-room references at ROOM_LIST/roomID and its Notation child without writing
     * anything; only the creator does this.
     */
    private void openMyRoomNotation(String roomID)
    {
        if(!bCreator||mygame==null||mygame.board==null) return;
        try{
            // pushMyRoomInfo and pushMoveData write through these references, so this must run
            // before them.
            mMyGameDatabase = database.getReference(ROOM_LIST+"/"+roomID);
            mRoomNotationDatabase = mMyGameDatabase.child("/Notation");
        }catch (Exception e)
        {

        }
    }

    /**
     * Merges a serialized save from the cloud into mSaveGame. Either way, it marks the cloud load
     * as finished.
     */
    private void processStateLoaded(String str) {
        if (str == null) {
            mAlreadyLoadedState = true;
            return;
        }
        if (bDebug) Log.e(TAG, "OnStateLoaded OK");
        SaveData cloudData;
        try {
            cloudData = new SaveData(str);
        } catch (Exception e) {
            if (bDebug) Log.e(TAG,"OnStateLoaded Error");
            mAlreadyLoadedState = true;
            return;
        }

        // Sound and music switches are per device, so the local values survive a cloud win.
        cloudData.musicDisabled = mSaveGame.musicDisabled;
        cloudData.soundDisabled = mSaveGame.soundDisabled;

        boolean bServerWins;
        // The cloud wins whenever the local save belongs to another or unknown account. For the
        // same account, a higher reset count wins; with equal resets, more games wins. A tie keeps
        // the local save. For example, local 1 reset and 50 games against cloud 1 reset and 60
        // games means the cloud wins.
        if (mSaveGame.myID != null && mSaveGame.myID.equals(myID)) {
            if (cloudData.iReset > mSaveGame.iReset) {
                bServerWins = true;
            } else if (cloudData.iReset == mSaveGame.iReset) {
                if (cloudData.getGameCount() > mSaveGame.getGameCount()) {
                    bServerWins = true;
                } else {
                    bServerWins = false;
                }
            } else {
                bServerWins = false;
            }
        } else {
            bServerWins = true;
        }

        if (bDebug) Log.e(TAG, "Server win : "+bServerWins);

        // The winning cloud data is stamped with the current id, shown in the game and written to
        // local storage.
        if(bServerWins) {
            mSaveGame = cloudData;
            mSaveGame.myID = myID;
            if (mygame != null) mygame.convertFromSaveGameToMe();
            saveLocal();
        }

        mAlreadyLoadedState = true;
    }

    /**
     * Only the creator writes the notation, and only when watching is enabled. The key is the move
     * number and the value is "position,pieceInfo", which watchGameListener parses.
     */
    private void pushMoveData(String num, byte position, byte pieceInfo)
    {
        // Silently skipped unless every condition holds; write errors are swallowed so that a move
        // is never blocked by the spectator copy.
        if(bCreator&&mygame!=null&&mygame.board!=null&&bEnableWatchMyGame&&mRoomNotationDatabase!=null)
        {
            try{
                post.clear();
                // Bytes may be negative: position 35 and pieceInfo -3 are stored as "35,-3".
                // updateChildren merges, so earlier moves stay.
                String fb = Integer.toString(position)+","+Integer.toString(pieceInfo);
                post.put(num, fb);
                mRoomNotationDatabase.updateChildren(post);
            }catch (Exception e)
            {
            }
        }
    }

    /**
     * Writes the players' names, ratings, countries and a start time to RoomInfo for the spectator
     * room list, with the players ordered by colour.
     */
    private void pushMyRoomInfo(boolean bMeWhite)
    {
        if(!bCreator) return;
        if(mygame==null) return;
        if(mygame.board==null) return;
        PlayerState player0;
        PlayerState player1;

        // White is written first: with bMeWhite false, the opponent fills the White fields.
        if(bMeWhite)
        {
            player0 = mygame.board.me;
            player1 = mygame.board.opp;
        }else{
            player0 = mygame.board.opp;
            player1 = mygame.board.me;
        }

        Map<String, Object> roomInfo = new HashMap<>();
        roomInfo.put("WhiteName", player0.cName);
        roomInfo.put("BlackName", player1.cName);
        roomInfo.put("WhiteRating", player0.iRating);
        roomInfo.put("BlackRating", player1.iRating);
        roomInfo.put("WhiteCountry", player0.iCountry);
        roomInfo.put("BlackCountry", player1.iCountry);
        // Fallback of fourteen zeros, the same length as the formatted time, if formatting fails.
        String strTime = "00000000000000";
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);

            // Uses the server-corrected clock, formatted yyyyMMddHHmmss in GMT+9.
            Date date = new Date(System.currentTimeMillis()+iBiasedTime);

            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+9"));

            strTime = dateFormat.format(date);
        }catch (Exception e)
        {
        }

        roomInfo.put("Time", strTime);

        // mMyGameDatabase must already be set; tryStartGame calls openMyRoomNotation just before
        // this.
        mMyGameDatabase.child("/RoomInfo").updateChildren(roomInfo);
    }

    /**
     * Stores the save under key "game" in this activity's private preferences, where loadLocal
     * reads it.
     */
    private void saveLocal() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        mSaveGame.save(prefs, "game");
    }

    /**
     * Shows an interstitial when one is loaded, or asks for one.
     */
    private void showInterstitial() {
        if (interstitial == null) {
            // With no ad loaded, a new request is made at most every 30 s.
            if(curTime-lastInterRequestTime>30000) requestNewInterstitial();
        } else {
            // Ads are not shown during matchmaking, and at most once every 150 s. initAds
            // backdates the last show by 120 s, so the first ad can appear about 30 s after
            // start-up.
            if(mygame!=null&&mygame.g_bAutoMatching) return;
            if(curTime-lastshowInterstitialTime<150000) return;

            interstitial.show(this);
        }
    }

    /**
     * Unlocks each achievement whose threshold the save has passed: win counts, win streaks and
     * rating steps of 4000 from 12000 to 40000.
     */
    private void unlockAchievements() {
        if(!isSignedIn()) return;

        int iWin = mSaveGame.iBWin+mSaveGame.iWWin;
        int iStreak = mSaveGame.iStreak;
        int iRating = mSaveGame.iGetRating();

        // Each bUnlock flag is set before the call, so later ticks skip achievements already sent
        // from this instance.
        if (!bUnlock1 && (mSaveGame.getGameCount()>0)) {
            bUnlock1 = true;
            mAchievementsClient.unlock(getString(R.string.achievement_itsagame));
        }

        if (!bUnlock2 && (iWin > 0)) {
            bUnlock2 = true;
            mAchievementsClient.unlock(getString(R.string.achievement_one__easy));
        }

        if (!bUnlock3 && (iWin > 9)) {
            bUnlock3 = true;
            mAchievementsClient.unlock(getString(R.string.achievement_ten_younameit));
        }

        if (!bUnlock4 && (iWin > 99)) {
            bUnlock4 = true;
            mAchievementsClient.unlock(getString(R.string.achievement_onehundred_excellent));
        }

        if (!bUnlock5 && (iWin > 999)) {
            bUnlock5 = true;
            mAchievementsClient.unlock(getString(R.string.achievement_onethousand_perfectly));
        }

        if (!bUnlock6 && (iStreak > 2)) {
            bUnlock6 = true;
            mAchievementsClient.unlock(getString(R.string.achievement_nowineatall));
        }

        if (!bUnlock7 && (iStreak > 4)) {
            bUnlock7 = true;
            mAchievementsClient.unlock(getString(R.string.achievement_winningfive));
        }

        if (!bUnlock8 && (iStreak > 9)) {
            bUnlock8 = true;
            mAchievementsClient.unlock(getString(R.string.achievement_glory_ten));
        }

        // Several rating steps can unlock in one call: a rating of 28500 passes 11999, 15999,
        // 19999, 23999 and 27999.
        if (!bUnlock9 && (iRating > 11999)) {
            bUnlock9 = true;
            mAchievementsClient.unlock(getString(R.string.achievement_winner_candidate));
        }
        if (!bUnlock10 && (iRating > 15999)) {
            bUnlock10 = true;
            mAchievementsClient.unlock(getString(R.string.achievement_half_winner));
        }
        if (!bUnlock11 && (iRating > 19999)) {
            bUnlock11 = true;
            mAchievementsClient.unlock(getString(R.string.achievement_two_fighter));
        }
        if (!bUnlock12 && (iRating > 23999)) {
            bUnlock12 = true;
            mAchievementsClient.unlock(getString(R.string.achievement_i_am_winner));
        }
        if (!bUnlock13 && (iRating > 27999)) {
            bUnlock13 = true;
            mAchievementsClient.unlock(getString(R.string.achievement_it_is_champion));
        }
        if (!bUnlock14 && (iRating > 31999)) {
            bUnlock14 = true;
            mAchievementsClient.unlock(getString(R.string.achievement_not_man_this_is_god));
        }
        if (!bUnlock15 && (iRating > 35999)) {
            bUnlock15 = true;
            mAchievementsClient.unlock(getString(R.string.achievement_super_legends));
        }
        if (!bUnlock16 && (iRating > 39999)) {
            bUnlock16 = true;
            mAchievementsClient.unlock(getString(R.string.achievement_now_winner));
        }
    }

    /**
     * Main poll on the UI thread. It refreshes curTime and handles each request flag the game has
     * set, clearing the flag before acting so the next tick does not repeat it. It then runs the
     * background clock, the ping and timeout checks and banner placement, and re-posts itself 300
     * ms later unless the activity is finishing.
     */
    public void CheckAd() {
        curTime = System.currentTimeMillis();
        if (mygame != null) {
            if (mygame.g_bShowMoreApps) {
                mygame.g_bShowMoreApps = false;
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/dev?id=0000000000000000000")));
                } catch (Exception e) {
                }
            }
            if (mygame.g_bShowAchievements) {
                mygame.g_bShowAchievements = false;
                ShowAchievements();
            }
            if (mygame.g_bLoadMoreLeaderboard) {
                mygame.g_bLoadMoreLeaderboard = false;
                loadMoreLeaderboard();
            }
            if (mygame.g_bStartOnlineMatch) {
                mygame.g_bStartOnlineMatch = false;
                if (bSignedIn) {
                    // An online match needs the cloud state loaded, or local history (a reset or a
                    // game played) that shows the save is established.
                    if(mAlreadyLoadedState||mSaveGame.iReset>0||mSaveGame.getGameCount()>0)
                    {
                        // The default name means the Play Games profile has not arrived yet.
                        if(!myName.equalsIgnoreCase("Player")) {
                            mygame.convertFromSaveGameToMe();
                            mygame.g_fSandWatchTime = 0;
                            startQuickOnlineGame(0);
                        }
                    }
                } else {
                    startUserInitiatedSignIn();
                }
            }
            if(mygame.g_bUpdateRoomList)
            {
                updateRoomList();
                mygame.g_bUpdateRoomList = false;
            }
            // The reason is read before being cleared because sendGameOver receives it after the
            // flag is reset.
            if (mygame.g_bSendGameOver) {
                int iGameOverReason = mygame.g_iGameOverReason;
                mygame.g_iGameOverReason = 0;
                mygame.g_bSendGameOver = false;
                sendGameOver((byte) iGameOverReason);
            }
            if (mygame.g_bWantToRematch) {
                mygame.g_bWantToRematch = false;
                sendRequestRematch();
            }
            if (mygame.g_bClearFirebaseRoom) {
                mygame.g_bClearFirebaseRoom = false;
                clearFirebaseRoom();
            }
            if (mygame.g_bSendMyInfo) {
                mygame.g_bSendMyInfo = false;
                sendMyInfo();
            }
            if (mygame.g_lSubmitHighScore > 0) {
                long iHighScore = mygame.g_lSubmitHighScore;
                mygame.g_lSubmitHighScore = 0;
                SubmitHighScore(iHighScore);
            }
            // Deletes each room the room tab marked as stale; the list itself is left to the tab.
            if(mygame.g_bDeleteRoomList)
            {
                int iSize = mygame.tabinfoRoom.needDeleteRoomList.size();
                for(int i = 0 ; i< iSize; i++)
                {
                    String strRoomName = mygame.tabinfoRoom.needDeleteRoomList.get(i);
                    database.getReference(ROOM_LIST+"/"+strRoomName).removeValue();
                    if (bDebug) Log.e("Error", "Delete Room : "+strRoomName);
                }
                mygame.g_bDeleteRoomList = false;
            }
            // Starts watching the selected room by listening on its Notation. On failure, the
            // watch is cleared and the room list (mode 8) is shown again.
            if(mygame.g_bWatchGame)
            {
                try {
                    int iSize = mygame.tabinfoRoom.roomList.size();
                    int iNav = mygame.tabinfoRoom.index;
                    if(iNav>=0&&iNav<iSize) {
                        MatchInfo mi = mygame.tabinfoRoom.roomList.get(iNav);
                        // Reuses mRoomNotationDatabase, so clearWatchGame can later detach the
                        // same listener.
                        mRoomNotationDatabase = mRoomListDatabase.child(mi.cRoomName+"/Notation");
                        mRoomNotationDatabase.addChildEventListener(watchGameListener);
                    }
                }catch (Exception e)
                {
                    // updateRoomList may be skipped by its 8 s throttle; the list then keeps its
                    // previous data.
                    clearWatchGame();

                    updateRoomList();
                    mygame.changeGameMode(8);
                }
                mygame.g_bWatchGame = false;
            }
            if (mygame.g_bWantToExit) {
                mygame.g_bWantToExit = false;
                leaveRoom();
                showInterstitial();
                mygame.changeGameMode(6);
            }
            if (mygame.g_bWantToExitNotation) {
                mygame.g_bWantToExitNotation = false;
                showInterstitial();
                mygame.changeGameMode(9);
            }
            if (mygame.g_bWantToExitWatch) {
                mygame.g_bWantToExitWatch = false;

                clearWatchGame();

                updateRoomList();
                showInterstitial();
                mygame.changeGameMode(8);
            }
            if (mygame.g_bCancelAutomatch) {
                mygame.g_bCancelAutomatch = false;
                leaveRoom();
            }
            if (mygame.g_bWantToSignOut) {
                mygame.g_bWantToSignOut = false;
                leaveRoom();
            }
            if (mygame.g_bWantToSignIn) {
                mygame.g_bWantToSignIn = false;
                startUserInitiatedSignIn();
            }
            if (mygame.g_iEmoticonToSend > 0) {
                int iSend = mygame.g_iEmoticonToSend;
                mygame.g_iEmoticonToSend = 0;
                sendEmoticon((byte)iSend);
            }
            if (mygame.g_bWantToOfferDraw) {
                mygame.g_bWantToOfferDraw = false;
                sendOfferDraw();
            }
            if (mygame.g_bSendOfferDrawYes) {
                mygame.g_bSendOfferDrawYes = false;
                sendMessage("Y");
            }
            if (mygame.g_bSendOfferDrawNo) {
                mygame.g_bSendOfferDrawNo = false;
                sendMessage("N");
            }
            // Held until the menu (mode 6) has been shown for over 0.3 s. It then checks the
            // package, signs in if needed and loads the room list, once.
            if (mygame.g_bNeedToSignInAfterInitApp) {
                if(mygame.g_iGameMode == 6&&mygame.g_fModeTime>0.3f) {
                    mygame.g_bNeedToSignInAfterInitApp = false;
                    // The activity is finished when verifyPackageName returns true.
                    if (verifyPackageName()) finish();
                    else if (!bSignedIn) startUserInitiatedSignIn();

                    updateRoomList();
                }
            }
            if(mygame.g_bWantToRefreshHighScore) {
                mygame.g_bWantToRefreshHighScore = false;
                refreshHighScore();
            }
            if(mygame.g_bWantToRate) {
                mygame.g_bWantToRate = false;
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + getPackageName())));
                } catch (Exception e) {

                }
            }
            if (mygame.g_bWantToChannel) {
                mygame.g_bWantToChannel = false;
                if(bSignedIn) dialogChannel();
                else startUserInitiatedSignIn();
            }
            if(mygame.g_bNeedBackUpNow) {
                mygame.g_bNeedBackUpNow = false;
                saveSetting(true);
            }
            if(mygame.g_bNeedBackUp) {
                mygame.g_bNeedBackUp = false;
                saveSetting();
            }
            if(mygame.g_bUnlockAchievement)
            {
                mygame.g_bUnlockAchievement = false;
                unlockAchievements();
            }
            if(mygame.g_bWantToReset)
            {
                mygame.g_bWantToReset = false;
                if(bSignedIn)
                {
                    if((mSaveGame.iGetRating()<16000)&&mSaveGame.iReset<3&&mAlreadyLoadedState)
                    {
                        dialogReset();
                    }
                }
            }
            if(mygame.g_bGoToRate)
            {
                mygame.g_bGoToRate = false;
                dialogRate();
            }

            // While the app is in the background during a live game (mode 2), the clock keeps
            // running, taking 0.3 s per 300 ms tick from whoever is to move.
            if(bPauseOrStop)
            {
                if(mygame.g_iGameMode == 2) {
                    if(mygame.board!=null) {
                        if(mygame.board.me!=null) {
                            // The player's own time running out while away counts as resigning:
                            // the opponent is told FIN_OPP_GIVE_UP and the game ends locally with
                            // FIN_GIVE_UP.
                            if (mygame.board.bTurnOnWhite == mygame.board.me.bIsWhite) {
                                mygame.board.me.fTimeLeft -= 0.3f;
                                // Only the player's own clock triggers a result; the opponent's is
                                // just decremented while positive, since the opponent's side
                                // handles its own timeout.
                                if (mygame.board.me.fTimeLeft < 0) {
                                    sendGameOver((byte) CGame.FIN_OPP_GIVE_UP);
                                    mygame.onMultiFinished(CGame.FIN_GIVE_UP);
                                }
                            } else {
                                if(mygame.board.opp!=null) {
                                    if (mygame.board.opp.fTimeLeft > 0)
                                        mygame.board.opp.fTimeLeft -= 0.3f;
                                }
                            }
                        }
                    }
                }
            }

            if (mygame.g_bWantToFinish) {
                mygame.g_bWantToFinish = false;
                finish();
            }
            // During a session, pings go out after 3 s of silence and 25 s without any message
            // counts as a disconnect. An interstitial is preloaded at most 5 times, 60 s apart.
            if (mMultiPlayer) {
                if (curTime - lastPingSentTime > 3000) sendPing();
                if (curTime - lastPingReceivedTime > 25000) onDisconnected();
                if (curTime - lastInterRequestTime > 60000) {
                    if(iInterRetry<5&&interstitial==null) {
                        iInterRetry++;
                        requestNewInterstitial();
                    }
                }
            }

            // Matchmaking gives up once the game's search timer passes 40.
            if (mygame.g_bAutoMatching&&mygame.g_fSandWatchTime>40) leaveRoom();

            // The banner is attached once, after loading reaches 100 and an ad has arrived, and
            // only outside modes 1–5. After that it is hidden in modes 1–5 and 12 and shown
            // elsewhere.
            if(!bAdmobAttached&&gadView!=null&&adlistener!=null&&mygame.g_iLoadingState>=100 ) {

                if(adlistener.bHasAd) {
                    if (mygame.g_iGameMode != 1
                            && mygame.g_iGameMode != 2
                            && mygame.g_iGameMode != 3
                            && mygame.g_iGameMode != 4
                            && mygame.g_iGameMode != 5) {
                        bAdmobAttached = true;
                        android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
                                android.widget.FrameLayout.LayoutParams.MATCH_PARENT, android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
                        // Pushes the banner below a display cutout.
                        params.topMargin = iCutOut;
                        frameLayout.addView(gadView, params);
                        gadView.setVisibility(View.VISIBLE);
                    }
                }
            }
            else if(bAdmobAttached)
            {
                if (mygame.g_iGameMode == 1
                        || mygame.g_iGameMode == 2
                        || mygame.g_iGameMode == 3
                        || mygame.g_iGameMode == 4
                        || mygame.g_iGameMode == 5
                        || mygame.g_iGameMode == 12
                        ) {
                    HideAd();
                } else {
                    ShowAd();
                }
            }
        }

        // Each run re-posts itself, which keeps the 300 ms loop going until the activity finishes.
        if (!isFinishing()) handle.postDelayed(rCheckAd, 300);
    }

    /**
     * Creates this device's match offer: a Gaming room holding a Live timestamp, then a Waiting
     * entry that points to it. This runs after searchRoom finds no room to join.
     */
    void FirebaseCreateRoom()
    {
        if (bDebug) Log.e(TAG, "Create Room");

        Map<String, Object> attemptCreateRoom = new HashMap<String, Object>();
        // Fourteen zeros stand in when formatting fails, keeping the Live value non-null.
        String strTime = "00000000000000";
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);

            Date date = new Date(System.currentTimeMillis()+iBiasedTime);

            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+9"));

            strTime = dateFormat.format(date);
        }catch (Exception e)
        {
        }

        attemptCreateRoom.put("Live", strTime);
        // push() makes a unique key locally; a null key aborts the search.
        String newkeyGaming = database.getReference("Gaming").push().getKey();

        if(newkeyGaming==null) {
            leaveRoom();
            return;
        }

        database.getReference("Gaming").child(newkeyGaming).setValue(attemptCreateRoom).addOnCompleteListener(
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Matching was cancelled or paused while the write was pending: the room
                        // is removed and never advertised.
                        if (mygame == null || !mygame.g_bAutoMatching) {
                            database.getReference("Gaming").child(newkeyGaming).removeValue();
                            return;
                        }
                        if (task.isSuccessful())
                        {
                            int iRating = mSaveGame.iGetRating();
                            // The advertised rating is clamped into a window around 12000–28000
                            // widened by iRatingMaxGap. With a gap of 8000 the range is
                            // 4000–36000, so 40000 is advertised as 36000.
                            if (iRating > 28000 + iRatingMaxGap) iRating = 28000 + iRatingMaxGap;
                            if (iRating < 12000 - iRatingMaxGap) iRating = 12000 - iRatingMaxGap;
                            Map<String, Object> prepareWaiting = new HashMap<String, Object>();
                            prepareWaiting.put("channel",iChannel);
                            prepareWaiting.put("status",0);
                            prepareWaiting.put("rating", iRating);
                            prepareWaiting.put("room", newkeyGaming);
                            // The room becomes current before the Waiting write, so leaveRoom can
                            // clean up if that write fails. mMultiPlayer stays false until the
                            // joiner's "S" arrives, so nothing is sent before then.
                            bCreator = true;
                            iSendCount = 0;
                            strLastLastRoom = strLastGamingRoom;
                            strLastGamingRoom = newkeyGaming;
                            room = database.getReference("Gaming").child(newkeyGaming);
                            // Listening on Live detects the room being deleted; ToCreator receives
                            // the joiner's messages.
                            room.child("Live").addValueEventListener(mListenerRoom);
                            room.child("ToCreator").addChildEventListener(mListenerMessage);
                            // The Waiting entry holds channel, status 0 (open), the clamped rating
                            // and the Gaming key that a joiner needs.
                            String newkeyWaiting = database.getReference("Waiting").push().getKey();
                            if(newkeyWaiting!=null)
                            {
                                roomWait = database.getReference("Waiting").child(newkeyWaiting);
                                database.getReference("Waiting").child(newkeyWaiting).setValue(prepareWaiting).addOnCompleteListener(
                                        new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if (task.isSuccessful()) {
                                                    if (bDebug) Log.e(TAG, "Room Created");
                                                } else {
                                                    if (bDebug) Log.e(TAG, "Room Creation failed.");
                                                    leaveRoom();
                                                }
                                            }
                                        });
                            }else{
                                leaveRoom();
                            }
                        }
                        else
                        {
                            leaveRoom();
                        }
                    }
                });

    }

    /**
     * Claims a Waiting entry with a transaction on its status, then joins the Gaming room it
     * points to.
     */
    void FirebaseJoinRoom(String tempWaitingRoomName, String tempGamingRoomName)
    {
        // The transaction makes the claim atomic: of two joiners racing for one entry, only one
        // can turn 0 into 1; the other re-runs, sees 1 and aborts.
        database.getReference("Waiting").child(tempWaitingRoomName).child("status").runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                // A missing status is committed unchanged; onComplete then sees null and leaves.
                if (mutableData.getValue() == null) {
                    return Transaction.success(mutableData);
                }

                Long status = (Long) mutableData.getValue();
                if (status == null) {
                    return Transaction.success(mutableData);
                }

                // Status 1 means another player has already claimed the entry.
                if (status == 1) {

                    return Transaction.abort();
                }

                // Status 0 is open: it is taken by writing 1.
                if (status == 0) {
                    mutableData.setValue(1);
                    return Transaction.success(mutableData);
                }

                return Transaction.abort();
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                // Only a committed change to 1 joins; a committed null or any other value leaves.
                if(committed&&dataSnapshot!=null) {
                    if(dataSnapshot.getValue()==null){
                        leaveRoom();
                        return;
                    }
                    if ((Long) dataSnapshot.getValue() == 1) {

                        // The claimed offer is deleted so that no other searcher reads it.
                        database.getReference("Waiting").child(tempWaitingRoomName).removeValue();

                        bCreator = false;
                        iSendCount = 0;

                        lastPingReceivedTime = curTime;
                        lastPingSentTime = curTime;
                        // The joiner counts as connected at once and primes both ping timers so
                        // the 25 s timeout starts fresh.
                        mMultiPlayer = true;

                        strLastLastRoom = strLastGamingRoom;
                        strLastGamingRoom = tempGamingRoomName;
                        room = database.getReference("Gaming").child(tempGamingRoomName);
                        room.child("Live").addValueEventListener(mListenerRoom);
                        room.child("ToJoiner").addChildEventListener(mListenerMessage);
                        // "S" tells the creator the session is live; "R" starts the version
                        // handshake.
                        sendStart();
                        sendVersion();
                    } else {
                        leaveRoom();
                    }

                }else {
                    // An abort or error retries the whole search once after 3 s through rRetry; a
                    // second failure leaves.
                    if(iRetryCount<1) {
                        iRetryCount = iRetryCount + 1;
                        handle.postDelayed(rRetry, 3000);
                    }
                    else leaveRoom();
                }
            }
        });
    }

    /**
     * Pauses and hides the banner. The visibility check makes repeated calls from CheckAd do
     * nothing.
     */
    public void HideAd() {
        if (gadView != null) {
            if (gadView.getVisibility() != View.INVISIBLE) {
                gadView.pause();
                gadView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Opens the Play Games achievements screen when signed in; otherwise starts sign-in.
     */
    public void ShowAchievements() {
        if (isSignedIn()) {
            mAchievementsClient.getAchievementsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            try{
                            achievementsLauncher.launch(intent);
                            }catch (Exception e)
                            {

                            }
                        }
                    });
        } else {
            startUserInitiatedSignIn();
        }
    }

    /**
     * Mirror of HideAd: shows and resumes the banner only on a change.
     */
    public void ShowAd() {
        if (gadView != null) {
            if (gadView.getVisibility() != View.VISIBLE) {
                gadView.setVisibility(View.VISIBLE);
                gadView.resume();
            }
        }
    }

    /**
     * Publishes the rating in two places: a Firestore document per player in Leaderboards, then
     * the Play Games leaderboard.
     */
    public void SubmitHighScore(long iSubmitScore) {
        if (myID != null && db != null&&mygame!=null&&myID.length()>5) {
            // Leaderboard entry to store in the cloud.
            if (mygame.board != null) {
                Map<String, Object> docData = new HashMap<>();
                docData.put("name", myName);
                docData.put("win", mSaveGame.iBWin+mSaveGame.iWWin);
                docData.put("lose", mSaveGame.iBLose+mSaveGame.iWLose);
                docData.put("draw", mSaveGame.iBDraw+mSaveGame.iWDraw);
                docData.put("country",mygame.board.me.iCountry);
                docData.put("score", mSaveGame.iGetRating());
                // The server sets the timestamp, and count is incremented atomically; the merge
                // keeps fields not named here.
                docData.put("timestamp", FieldValue.serverTimestamp());
                docData.put("count", FieldValue.increment(1L));

                // Update the document, creating it the first time we send.
                db.collection("Leaderboards").document(myID).set(docData, SetOptions.merge());
            }
        }

        // Play Games submission needs sign-in; the score tag is g_strSubmitHighScore, which is
        // cleared afterwards.
        if(isSignedIn()) {
            if(mygame!=null) {
                if (Assets.gpMyRank != null) {
                    // If the cached best score is higher than the new one, a plain submit is
                    // enough and the rank is not reloaded. With a cached 30000, submitting 29000
                    // takes this path.
                    if (Assets.gpMyRank.rawScore > iSubmitScore) {
                        mLeaderboardsClient.submitScore(getString(R.string.leaderboard_rank),
                                iSubmitScore, mygame.g_strSubmitHighScore);
                        mygame.g_strSubmitHighScore = "";
                        return;
                    }
                }

                // Otherwise the score is submitted immediately and, on success, the player's rank
                // is reloaded so mPlayerScoreResultCallback can show a rank change.
                mLeaderboardsClient.submitScoreImmediate(getString(R.string.leaderboard_rank),
                        iSubmitScore, mygame.g_strSubmitHighScore).
                        addOnSuccessListener(new OnSuccessListener<ScoreSubmissionData>() {
                            @Override
                            public void onSuccess(ScoreSubmissionData scoreSubmissionData) {
                                mLeaderboardsClient.loadCurrentPlayerLeaderboardScore
                                        (getString(R.string.leaderboard_rank), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                                        .addOnSuccessListener(mPlayerScoreResultCallback);
                            }
                        });

                mygame.g_strSubmitHighScore = "";
            }
        }
    }

    /**
     * Stops watching first, then deletes this device's own spectator room.
     */
    void clearFirebaseRoom()
    {
        clearWatchGame();
        clearPlayGame();
    }

    /**
     * Deletes the whole spectator room (info and notation), which makes watchers' onChildRemoved
     * end their watch.
     */
    void clearPlayGame()
    {
        if(mMyGameDatabase!=null)
        {
            mMyGameDatabase.removeValue();
            mMyGameDatabase = null;
            if (bDebug) Log.e("Error", "Clear clearPlayGame");
        }
    }

    /**
     * Only detaches the listener and drops the reference; the watched data is not deleted.
     */
    void clearWatchGame()
    {
        if(mRoomNotationDatabase!=null)
        {
            mRoomNotationDatabase.removeEventListener(watchGameListener);
            mRoomNotationDatabase = null;
            if (bDebug) Log.e("Error", "Clear clearWatchGame");
        }
    }

    /**
     * Builds the banner and starts loading it without attaching it, since CheckAd attaches it
     * later. It also starts an interstitial load.
     */
    public void createAdmobView() {
        // Installs the inset listener first so that iCutOut is known by the time the banner is
        // placed.
        getCutoutHeight();
        gadView = new AdView(this);
        gadView.setAdUnitId(getResources().getString(R.string.adUnitBannerID));
        gadView.setAdSize(getAdSize());
        adlistener = new AdStatusListener();
        gadView.setAdListener(adlistener);

        gadView.setVisibility(View.VISIBLE);

        gadView .loadAd(new AdRequest.Builder().build());
        interstitial = null;
        // interstitial is nulled first because requestNewInterstitial does nothing while an ad is
        // held.
        requestNewInterstitial();
    }

    void dialogRate() {
        AlertDialog.Builder b = makeDialog();

        b.setTitle(getString(R.string.title_dialog_rate));
        b.setMessage(getString(R.string.message_dialog_rate));
        b.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + getPackageName())));
                }catch(Exception e)
                {}
            }

        });
        b.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }

        });

        AlertDialog ad = b.create();
        ad.show();
    }

    /**
     * Records the top safe inset whenever window insets are applied; the insets pass through
     * unchanged.
     */
    public void getCutoutHeight() {
        glView.setOnApplyWindowInsetsListener((v, insets) -> {
            if (Build.VERSION.SDK_INT >= 28) {
                try {
                    DisplayCutout cutout = insets.getDisplayCutout();
                    // Below API 28, or with no cutout (requireNonNull throws), iCutOut keeps its
                    // previous value, which is 0 at first.
                    iCutOut = Objects.requireNonNull(cutout).getSafeInsetTop();
                } catch (Exception e) {

                }
            }

            return insets;
        });
    }

    /**
     * Creates the game screen once and chooses its country code.
     */
    @Override
    public Screen getStartScreen() {
        if (mygame == null) {
            mygame = new CGame(this);
            // The SIM or network country comes first, and the locale country is the fallback. A
            // locale of kr, jp, cn, tw or hk overrides both: SIM "us" with locale "KR" gives "kr".
            mygame.g_strCountry = getUserCountry();
            String str = Locale.getDefault().getCountry();
            if (mygame.g_strCountry == null) mygame.g_strCountry = str;
            // equalsIgnoreCase lets an upper-case locale country match the lower-case codes.
            if (str.equalsIgnoreCase("kr")) mygame.g_strCountry = "kr";
            if (str.equalsIgnoreCase("jp")) mygame.g_strCountry = "jp";
            if (str.equalsIgnoreCase("cn")) mygame.g_strCountry = "cn";
            if (str.equalsIgnoreCase("tw")) mygame.g_strCountry = "tw";
            if (str.equalsIgnoreCase("hk")) mygame.g_strCountry = "hk";
            mygame.SetTouchListener(glView);
        }
        return mygame;
    }

    /**
     * Returns the SIM country, or else the network country, as two lower-case letters; returns
     * null when neither is available or the service fails.
     */
    public String getUserCountry() {
        try {
            final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) return null;
            final String simCountry = tm.getSimCountryIso();
            // Only two-letter codes are accepted; an empty string falls through to the next
            // source.
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toLowerCase(Locale.US);
            }
            String networkCountry = tm.getNetworkCountryIso();
            if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                return networkCountry.toLowerCase(Locale.US);
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Resets the ad counters and starts the Mobile Ads SDK, then builds the banner.
     */
    void initAds() {
        iInterRetry = 0;
        bAdmobAttached = false;
        // Backdating by 120 s against the 150 s gap lets the first interstitial show about 30 s
        // after start.
        lastshowInterstitialTime = curTime-120000;
        // SDK initialization runs on a separate thread so that it does not block onCreate.
        new Thread(() -> MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        })).start();

        createAdmobView();
    }

    /**
     * Set when a search starts; leaveRoom clears it.
     */
    void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Central teardown, called on every exit path. It forfeits a live game, deletes the Waiting
     * entry, the spectator rooms, the Gaming room and older Gaming keys, and resets the matching
     * state.
     */
    void leaveRoom() {
        if(bDebug) Log.e(TAG, "leaveRoom");
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if(mygame!=null) {
            // The forfeit is sent before mMultiPlayer and room are cleared, because sendMessage
            // needs both.
            if (mygame.g_iGameMode == 2) {
                sendGameOver((byte) CGame.FIN_OPP_GIVE_UP);
                mygame.onMultiFinished(CGame.FIN_GIVE_UP);
            }
        }
        // Ends the session, which stops the ping and timeout checks.
        mMultiPlayer = false;

        if(roomWait!=null)
        {
            roomWait.removeValue();
            roomWait = null;
        }

        // The spectator room is removed together with the game room.
        clearFirebaseRoom();

        try{
            // Room ids shorter than 11 characters are skipped, the same length rule as isRoomKey.
            if(mSaveGame.strLastPlayRoomID!=null&&mSaveGame.strLastPlayRoomID.length()>10)
                database.getReference(ROOM_LIST+"/"+mSaveGame.strLastPlayRoomID).removeValue();
        }catch (Exception e)
        {
            if (bDebug) Log.e(TAG,"Exception on delete LastPlayRoom.");
        }

        // Listeners are detached before the room is deleted. Otherwise this device's own
        // mListenerRoom would see the null value and call onOpponentLeft, which calls leaveRoom
        // again.
        if(room!=null ) {
            // The inbox listener is removed from the same child it was added to, chosen by
            // bCreator.
            room.child("Live").removeEventListener(mListenerRoom);
            if(bCreator) room.child("ToCreator").removeEventListener(mListenerMessage);
            else room.child("ToJoiner").removeEventListener(mListenerMessage);
            if(bDebug) Log.e(TAG,"leavingRoom");
            room.removeValue();
            room = null;
        }

        // Also removes the two most recent Gaming keys in case either was left behind.
        try{
            if(strLastLastRoom!=null) database.getReference("Gaming/"+strLastLastRoom).removeValue();
        }catch (Exception e)
        {
            if (bDebug) Log.e(TAG,"Exception on delete LastPlayRoom.");
        }

        try{
            if(strLastGamingRoom!=null) database.getReference("Gaming/"+strLastGamingRoom).removeValue();
        }catch (Exception e)
        {
            if (bDebug) Log.e(TAG,"Exception on delete LastPlayRoom.");
        }

        // State 9 (set by onDisconnected) is kept; any other state returns to 0.
        if(mygame!=null) {
            mygame.g_bAutoMatching = false;
            if (mygame.gameState != 9) setGameState(0);
        }
    }

    /**
     * Reads Users/<myID> from Firestore and passes its "game" string to processStateLoaded; ids
     * shorter than 5 characters are skipped.
     */
    void loadFromCloud()
    {
        if(myID==null)
        {
            return;
        }

        if(myID.length()<5)
        {
            return;
        }

        if (db != null) {
            db.collection("Users").document(myID)
                    .get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()) {
                        DocumentSnapshot document = task.getResult();
                        if (document != null) {
                            if (document.exists()) {
                                processStateLoaded((String) document.get("game"));
                            }
                        } else {
                            if (bDebug) Log.e(TAG, "No such document");
                        }
                    } else {
                        if (bDebug) Log.e(TAG, "get failed with ", task.getException());
                    }
                    // Marked loaded on every completion, including a failed read or a missing
                    // document, so that online play and saving are not blocked for good.
                    mAlreadyLoadedState = true;
                }
            });
        }
    }

    /**
     * Replaces mSaveGame with the copy stored by saveLocal.
     */
    public void loadLocal() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        mSaveGame = new SaveData(prefs, "game");
    }

    /**
     * All dialogs use the platform dialog theme through this builder.
     */
    public AlertDialog.Builder makeDialog() {
        return new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Dialog));
    }

    /**
     * Back navigation by game mode. Room and menu screens (6–10) leave any room and go to mode 11.
     * In-game modes 1, 2 and 4 toggle the menu, and 0 and 11 close the app. Watching (12) returns
     * to the room list, 5 goes to 9, and anything else goes to 6.
     */
    @Override
    public void onBack() {
        if(isFinishing()) return;

        if(mygame!=null) {
            // leaveRoom runs first, so a pending search or room is cleaned up before the screen
            // changes.
            if (mygame.g_iGameMode == 6
                    || mygame.g_iGameMode == 7
                    || mygame.g_iGameMode == 9
                    || mygame.g_iGameMode == 8
                    || mygame.g_iGameMode == 10
                    ) {
                leaveRoom();
                mygame.changeGameMode(11);
            } else if (mygame.g_iGameMode == 2
                    || mygame.g_iGameMode == 1
                    || mygame.g_iGameMode == 4) {
                mygame.toggleMenu();
            } else if (mygame.g_iGameMode == 0
            || mygame.g_iGameMode == 11
                    ) {
                finish();
            }
            else if(mygame.g_iGameMode == 12) {
                clearWatchGame();

                updateRoomList();
                mygame.changeGameMode(8);
            }
            else if(mygame.g_iGameMode == 5) {
                mygame.changeGameMode(9);
            }
            else {
                mygame.changeGameMode(6);
            }
        }
    }

    /**
     * Start-up order: Firebase, ads and assets, then the local save, then a silent Play Games
     * check. The runnables and the main-thread handler come next, and CheckAd starts after 1 s.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAlreadyLoadedState = false;
        // Firebase comes first because remote config and listeners must exist before matchmaking
        // can start.
        createFireBase();
        initAds();
        Assets.init();

        loadLocal();

        mLeaderboardLoader = new LeaderboardLoader(this);

        EloRatingHelper.setActivity(this);

        // A silent authentication check calls onConnected only if the player is already signed in;
        // no UI is shown.
        PlayGamesSdk.initialize(this);
        GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(this);
        gamesSignInClient.isAuthenticated().addOnCompleteListener(task -> {
            boolean bConnected = task.isSuccessful() && task.getResult().isAuthenticated();
            if(bConnected) {
                onConnected();
            }
        });

        iDeviceCPUCount = getNumCores();

        if(bDebug) Log.e("Error","CPU Count : "+iDeviceCPUCount);
        // Keeps the core count between 1 and 8 whatever the directory listing returned.
        if(iDeviceCPUCount<1) iDeviceCPUCount = 1;
        if(iDeviceCPUCount>8) iDeviceCPUCount = 8;

        rCheckAd = new Runnable() {
            public void run() {
                CheckAd();
            }
        };

        rRetry = new Runnable() {
            public void run() {
                searchRoom();
            }
        };

        // Posted from the render thread by onDrawFrame; it sends the move the game placed in
        // g_iPositionToSend and g_iPieceInfoToSend.
        rSender = new Runnable() {
            public void run() {
                if (mygame != null) {
                    sendMove((byte) mygame.g_iPositionToSend, (byte) mygame.g_iPieceInfoToSend);
                }
            }
        };

        // A handler on the main looper, so CheckAd and the retry run on the UI thread.
        handle = new Handler(Looper.myLooper());

        handle.postDelayed(rCheckAd, 1000);

        achievementsLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                    }
                });
    }

    /**
     * Leaves any room, saves locally and detaches the database listeners, since the database
     * instance outlives the activity. It then pauses music and destroys the banner.
     */
    @Override
    public void onDestroy() {
        if(bDebug) Log.e(TAG,"onDestroy");
        clearFirebaseRoom();
        leaveRoom();
        saveLocal();
        // The database outlives the activity: its listeners leave with it.
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference(".info/connected").removeEventListener(connectedListener);
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference(".info/serverTimeOffset").removeEventListener(serverTimeOffsetListener);

        if(Assets.music!=null)
        {
            Assets.music.pause();
        }

        if(gadView!=null) {
            gadView.destroy();
            gadView = null;
        }
        super.onDestroy();
    }

    /**
     * Called after 25 s without a message. In a live game, the device's own lost connection leads
     * to state 9, while a quiet opponent counts as having left. Outside a game it simply resets.
     */
    void onDisconnected() {
        if(mygame!=null && mygame.g_iGameMode == 2) {
            // bDisconnectedOnGame was set by the .info/connected listener when this device went
            // offline.
            if (bDisconnectedOnGame) {
                leaveRoom();
                setGameState(9);
            } else onOpponentLeft();
        } else {
            leaveRoom();
            setGameState(0);
        }
    }

    /**
     * Runs on the render thread; work that touches the database is handed to the UI thread through
     * rSender.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);

        // The flag is cleared before posting, so each requested move is sent once.
        if(mygame!=null&&mygame.g_iInfoToSend>0) {
            mygame.g_iInfoToSend = 0;
            runOnUiThread(rSender);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        super.onKeyUp(keyCode, event);
        if (mygame == null) return false;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (mygame.g_iGameMode == 2
                    || mygame.g_iGameMode == 1
                    || mygame.g_iGameMode == 4) {
                mygame.toggleMenu();
            }
        }
        return false;
    }

    /**
     * Called when leaderboard data arrives, so the tab can recompute how far it can scroll.
     */
    public void onLeaderboardLoaded()
    {
        if(mygame!=null)
        {
            if(mygame.tabinfoLeaderboard!=null) mygame.tabinfoLeaderboard.refreshMaxIndex();
        }
    }

    /**
     * Handles the room vanishing or the opponent falling silent. It records a win by resignation
     * in a live game, leaves, and restarts random matching if a search was still running.
     */
    void onOpponentLeft() {
        if(mygame!=null)
        {
            if(mygame.g_iGameMode==2) mygame.onMultiFinished(CGame.FIN_OPP_GIVE_UP);
        }
        // Read before leaveRoom, which clears g_bAutoMatching.
        boolean bRestart = (mygame!=null) && mygame.g_bAutoMatching;
        leaveRoom();
        // Only random matching (channel below 100) is restarted; a friendly channel match is not.
        if(bRestart&&iChannel<100) startQuickOnlineGame(0);
    }

    /**
     * Marks the app as in the background, pauses audio and the banner, and abandons an ongoing
     * search; a live game keeps running.
     */
    @Override
    public void onPause() {
        bPauseOrStop = true;
        if(Assets.music!=null)
        {
            Assets.music.pause();
        }

        if(gadView!=null) gadView.pause();
        if(bDebug) Log.e(TAG,"onPause");
        // A pending search is cancelled so the waiting room does not stay listed while the app is
        // in the background.
        if(mygame!=null&&mygame.g_bAutoMatching)
        {
            leaveRoom();
        }

        super.onPause();
    }

    void onRealTimeMessageReceived(String message) {
        // Any message, even a null one, counts as proof that the opponent is alive.
        lastPingReceivedTime = curTime;
        if (message == null) return;
        if (mygame == null) return;
        String[] splitted = message.split(" ");
        // "U position pieceInfo timeLeft", for example "U 35 -3 123.4".
        if (splitted[0].equals("U")) {
            byte position = Byte.parseByte(splitted[1]);
            byte pieceInfo = Byte.parseByte(splitted[2]);
            float time = Float.parseFloat(splitted[3]);
            try {
                // The creator records the opponent's move in the spectator notation under the next
                // move number, before the move is applied.
                pushMoveData(Integer.toString(mygame.board.getTotalPieceMoveCount()+1), position, pieceInfo);
            }catch (Exception e)
            {
            }

            // While the app is in the background the move is applied here at once; otherwise it is
            // queued in the oppMove fields for the game loop to pick up.
            if (bPauseOrStop) {
                mygame.onOpponentPutStone(position, pieceInfo, time);
            }
            else {
                mygame.oppMovePosition = position;
                mygame.oppMovePieceInfo = pieceInfo;
                mygame.oppMoveTime = time;
                mygame.isOppMove = true;
            }
        }
        else if (splitted[0].equals("E")) {
            // Emoticons appear only during play (modes 2 and 4); the time and count fields are
            // reset alongside each popup.
            if(mygame.g_iGameMode==2||mygame.g_iGameMode==4)
            {
                if(mygame.emoticonOpp!=null)
                {
                    // Sets the last-emoticon time 17 time units before the current app time.
                    mygame.g_fLastEmoticonTime = mygame.g_fAppTime - 17;
                    mygame.g_iEmoticonCount = 0;
                    mygame.emoticonOpp.generate(Byte.parseByte(splitted[1]));
                    Assets.playSound(Assets.soundPopup);
                }
            }
        } else if (splitted[0].equals("S")) {
            // "S" is the joiner's opening message; the creator becomes connected here and answers
            // with its version.
            if(bDebug) Log.e(TAG,"Received Start");
            mMultiPlayer = true;
            setGameState(2);

            sendVersion();
        } else if (splitted[0].equals("B")) {
            // "B W" means the sender (the creator) plays White, so this side plays Black; "B B"
            // makes this side White.
            setGameState(5);
            if (splitted[1].equals("B")) startOnlineGame(true);
            else startOnlineGame(false);
            sendMyInfo();
        }
        else if (splitted[0].equals("M")) {
            // "M roomId" gives the spectator room; the key is checked so it names a single
            // ROOM_LIST child, and it is kept so leaveRoom can delete it later.
            String child = splitted[1];
            if (!isRoomKey(child)) return;
            mMyGameDatabase = database.getReference(ROOM_LIST+"/"+child);
            mSaveGame.strLastPlayRoomID = child;
            if (bDebug) Log.e("Error", "Receive : "+child);
        }
        else if (splitted[0].equals("O")) {
            // A game-over message only ends a live game; its number is the result code passed to
            // onMultiFinished.
            if (mygame.g_iGameMode == 2) {
                setGameState(6);
                mygame.onMultiFinished(Integer.parseInt(splitted[1]));
            }
        }
        else if (splitted[0].equals("D")) {
            // The opponent offers a draw; the board prepares the prompt, and the answer goes back
            // as "Y" or "N".
            mygame.board.PrepareOfferDraw();
        }
        else if (splitted[0].equals("Y")) {
            if (mygame.g_iGameMode == 2) {
                mygame.onMultiFinished(CGame.FIN_DRAW_AGREED);
            }
        }
        else if (splitted[0].equals("N")) {
            Toast.makeText(getApplicationContext(), getString(R.string.toast_reject_draw), Toast.LENGTH_LONG).show();
        } else if (splitted[0].equals("A")) {
            // "A" is the opponent's rematch request. If this side already asked (state 7), the
            // game starts; otherwise state 8 records that the opponent is waiting.
            // sendRequestRematch handles the opposite order.
            if (mygame.gameState == 7) {
                setGameState(4);
                tryStartGame();
            }
            else {
                setGameState(8);
            }
        }
        else if (splitted[0].equals("P")) {
            // "P country rating longMode name…": the name is everything after the fourth token, so
            // "P 82 30000 1 Blue Knight" gives "Blue Knight".
            mygame.board.opp.iCountry = Integer.parseInt(splitted[1]);
            mygame.board.opp.iRating = Integer.parseInt(splitted[2]);
            mygame.board.opp.bPreferLongMode = Byte.parseByte(splitted[3])>0;
            // Later tokens are joined back with single spaces, since names may contain spaces.
            mygame.board.opp.cName = splitted[4];
            for (int i = 5, len = splitted.length; i < len; i++) {
                mygame.board.opp.cName += (" "+splitted[i]);
            }
            setGameState(4);
            mygame.g_iEarlyGiveUp = 0;
            tryStartGame();
        }
        else if (splitted[0].equals("I")) {
            // Twelve numbers in the same order sendMyInfo writes them: rating, six win, loss and
            // draw counters, the last win, loss and draw values, streak and rank.
            mygame.board.opp.iRating = Integer.parseInt(splitted[1]);
            mygame.board.opp.iBWin = Integer.parseInt(splitted[2]);
            mygame.board.opp.iWWin = Integer.parseInt(splitted[3]);
            mygame.board.opp.iBLose = Integer.parseInt(splitted[4]);
            mygame.board.opp.iWLose = Integer.parseInt(splitted[5]);
            mygame.board.opp.iBDraw = Integer.parseInt(splitted[6]);
            mygame.board.opp.iWDraw = Integer.parseInt(splitted[7]);
            mygame.board.opp.iLastWin = Integer.parseInt(splitted[8]);
            mygame.board.opp.iLastLose = Integer.parseInt(splitted[9]);
            mygame.board.opp.iLastDraw = Integer.parseInt(splitted[10]);
            mygame.board.opp.iStreak = Integer.parseInt(splitted[11]);
            mygame.board.opp.iRank = Integer.parseInt(splitted[12]);
            mygame.board.opp.setDisplayString(getResources());
        }
        else if (splitted[0].equals("R")) {
            // "R version" handshake. Both sides send it; equal versions go on to profiles, and a
            // mismatch ends the match as below.
            int iver = Integer.parseInt(splitted[1]);
            bEnableWatchMyGame = false;

            // Spectating is switched off until tryStartGame decides again.
            if(verCode != iver)
            {
                // This side is older: it leaves and opens the store page.
                if (verCode <= iver)
                {
                    leaveRoom();
                    mygame.g_bAutoMatching = false;
                    Toast.makeText(getApplicationContext(), R.string.message_versiontoolow, Toast.LENGTH_LONG).show();
                    try{
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id="+getPackageName())));
                    }catch(Exception e)
                    {
                        if (bDebug) Log.e(TAG,"Exception on startActivity.");
                    }
                }
                else
                {
                    // This side is newer: only a friendly match is abandoned here. In a random
                    // match the older side leaves, which this side sees through the room listener.
                    if(bFriendlyMatch)
                    {
                        leaveRoom();
                        mygame.g_bAutoMatching = false;
                        Toast.makeText(getApplicationContext(), R.string.message_personal_mismatch, Toast.LENGTH_SHORT).show();
                    }
                }
            }
            else {
                // Equal versions: any watch is stopped, iResult -1 marks the first game for
                // tryStartGame's colour rule, the profile is sent and state 3 is entered.
                clearWatchGame();
                if(mygame.board!=null) {
                    mygame.bFriendlyMatch = bFriendlyMatch;
                    mygame.board.me.iResult = -1;
                }
                sendMyProfile();
                setGameState(3);

                // Matching time in seconds is clamped to 2..50 for the analytics event.
                long matchingTime = (System.currentTimeMillis() - lastAutoMatchCreateTime)/1000;
                if(matchingTime<2) matchingTime = 2;
                if(matchingTime>50) matchingTime = 50;
                // The rating band is thousands of points: 23500 becomes "channel23" and 7200
                // becomes "channel07". Bands of 40 and above, and debug builds, are not reported.
                int iRatingBand = mSaveGame.iGetRating()/1000;
                if(bDebug) Log.e(TAG,"Elapsed Time : "+matchingTime);
                if(iRatingBand<40&&!bDebug) {
                    String strChannel;
                    if(iRatingBand<10) strChannel = "channel0"+iRatingBand; else strChannel = "channel"+iRatingBand;
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, strChannel);
                    bundle.putLong(FirebaseAnalytics.Param.VALUE, matchingTime);
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                }
            }
        }
    }

    /**
     * Marks the app as visible again and resumes the banner.
     */
    @Override
    public void onResume() {
        super.onResume();
        bPauseOrStop = false;
        if(bDebug) Log.e(TAG,"onResume");
        if(gadView!=null) gadView.resume();
    }

    @Override
    public void onStart() {
        super.onStart();
        if(bDebug) Log.e(TAG,"onStart");
        bPauseOrStop = false;
    }

    /**
     * Marks the app as in the background and pauses music. Any room is left unless a live game
     * (mode 2) is running, which keeps going in the background.
     */
    @Override
    public void onStop() {
        bPauseOrStop = true;
        if(bDebug) Log.e(TAG,"onStop");
        if(Assets.music!=null)
        {
            Assets.music.pause();
        }

        // A live game is kept so that CheckAd's background clock and ping logic can settle it.
        if(mygame==null||mygame.g_iGameMode!=2) leaveRoom();
        super.onStop();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        if (mygame != null) mygame.onSurfaceChanged();
    }

    /**
     * A new surface needs its assets: the first one preloads them, and later ones reload them into
     * the new context.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        if (firstTimeCreate) {
            Assets.preload(this);
            firstTimeCreate = false;
        } else {
            if(bDebug) Log.e(TAG, "Assets reload");
            Assets.reload();
        }
    }
    /**
     * Reloads the top scores with a forced refresh, at most once every 5 s, and never while
     * another load is in flight.
     */
    void refreshHighScore()
    {
        if(mygame==null) return;
        if(mygame.tabinfoLeaderboard==null) return;
        if(mLeaderboardLoader.bConnecting) return;
        if(mLeaderboardsClient!=null) {

            if(curTime-lastRefreshHighScoreTime>=5000) {
                int iMaxIndex;
                // Asks for as many rows as the tab shows, between 10 and 25: a maxindex of 40 asks
                // for 25, and 3 asks for 10.
                if(mygame.tabinfoLeaderboard.maxindex>25) iMaxIndex = 25; else iMaxIndex = mygame.tabinfoLeaderboard.maxindex;
                if(iMaxIndex<10) iMaxIndex = 10;
                lastRefreshHighScoreTime = curTime;
                mLeaderboardLoader.bConnecting = true;
                mLeaderboardsClient.loadTopScores(
                        getString(R.string.leaderboard_rank),
                        LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC,
                        iMaxIndex,
                        true).addOnSuccessListener(mLeaderboardLoader);
            }
        }
    }

    /**
     * Loads an interstitial only when none is held. The callbacks below request the next one after
     * each dismissal or failure, keeping one ready.
     */
    public void requestNewInterstitial() {
        if (interstitial == null) {
            lastInterRequestTime = curTime;
            AdRequest adRequest = new AdRequest.Builder().build();

            // Prepare the load callback to respond to the success of a request.
            InterstitialAdLoadCallback adLoadCallback = new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd ad) {
                    super.onAdLoaded(ad);
                    // Immersive mode keeps the system bars hidden while the ad is shown.
                    interstitial = ad;
                    interstitial.setImmersiveMode(true);
                    interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            // Dismissal stamps the show time for the 150 s gap, drops the used ad
                            // and loads another.
                            lastshowInterstitialTime = curTime;
                            interstitial = null;
                            requestNewInterstitial();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            interstitial = null;
                            requestNewInterstitial();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                            if(Assets.music!=null) Assets.music.pause();
                            lastshowInterstitialTime = curTime;
                        }
                    });
                }
            };

            // The load runs asynchronously; interstitial stays null until onAdLoaded.
            InterstitialAd.load(this, getResources().getString(R.string.adUnitFullID), adRequest, adLoadCallback);
        }
    }

    public void saveSetting() {
        saveSetting(false);
    }

    /**
     * Uploads the serialized save to Users/<myID>, replacing the document.
     */
    void saveToCloud()
    {
        if (mSaveGame == null||mSaveGame.strToString == null) return;
        // Waiting for the cloud load keeps a device that has not merged yet from overwriting a
        // newer cloud copy.
        if(!mAlreadyLoadedState) return;
        if(myID==null)
        {
            return;
        }
        if(myID.length()<5)
        {
            return;
        }

        if (bDebug) Log.e(TAG, "saveToCloud");

        try {
            Map<String, Object> docData = new HashMap<>();
            docData.put("game", mSaveGame.strToString);
            db.collection("Users").document(myID).set(docData);
        } catch (Exception e) {

        }
    }

    /**
     * Looks for an open offer to join; if none suits, creates one. Also called again by rRetry
     * after a failed join.
     */
    void searchRoom()
    {
        if(database==null) return;

        database.getReference("Waiting").get().addOnCompleteListener(new OnCompleteListener<com.google.firebase.database.DataSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<com.google.firebase.database.DataSnapshot> task) {
                if (task.isSuccessful()) {


                    com.google.firebase.database.DataSnapshot data = task.getResult();
                    if(bDebug) Log.e(TAG,"data : " + data);
                    // The player's rating is rounded down to a 4000-point band (23500 becomes
                    // 20000), then clamped like the advertised rating.
                    int iRating = mSaveGame.iGetRating() / 4000 * 4000;
                    if (iRating > 28000 + iRatingMaxGap) iRating = 28000 + iRatingMaxGap;
                    if (iRating < 12000 - iRatingMaxGap) iRating = 12000 - iRatingMaxGap;
                    // The first suitable entry in the order returned is joined; the return stops
                    // the scan.
                    for (com.google.firebase.database.DataSnapshot dataSnapshot : data.getChildren()){
                        if(dataSnapshot!=null)
                        {
                            try {
                                // Entries missing status or channel fail to unbox and are skipped
                                // by the catch.
                                long status = dataSnapshot.child("status").getValue(Long.class);
                                long channel = dataSnapshot.child("channel").getValue(Long.class);
                                if (status == 0
                                        &&channel == iChannel
                                ) {
                                    // Division binds before subtraction, so the other rating is
                                    // banded too. With a band of 20000 against 29000 (banded to
                                    // 28000) the gap is 8000, which passes with the default gap of
                                    // 8000.
                                    long iGap = iRating - dataSnapshot.child("rating").getValue(Long.class) / 4000 * 4000;
                                    if (iGap < 0) iGap = -iGap;
                                    // Friendly channels (100–999) ignore ratings; only the channel
                                    // has to match.
                                    if (iGap <= iRatingMaxGap || iChannel > 99 && iChannel < 1000) {
                                        FirebaseJoinRoom(dataSnapshot.getKey(), dataSnapshot.child("room").getValue(String.class));
                                        return;
                                    }
                                }
                            }catch (Exception e)
                            {

                            }
                        }
                    }
                    // No open entry matched, so this device becomes the creator.
                    FirebaseCreateRoom();
                } else {
                    leaveRoom();
                    if (bDebug) Log.e(TAG, "Error getting documents.");
                }
            }
        });
    }

    /**
     * Only emoticon numbers 1 to 9 are sent.
     */
    void sendEmoticon(byte iInfo)
    {
        if(iInfo<1||iInfo>9) return;
        sendMessage("E "+Integer.toString(iInfo));
    }

    /**
     * Sent by the creator: "B W" when it plays White, "B B" when it plays Black.
     */
    void sendGameBegin(boolean bMeFirst) {
        if (bMeFirst) sendMessage("B W");
        else sendMessage("B B");
    }

    /**
     * Informs the opponent and puts this side into state 6 right away.
     */
    void sendGameOver(byte reason) {
        sendMessage("O " + Integer.toString(reason));
        setGameState(6);
    }

    /**
     * Appends a message to the opponent's inbox under the next counter key. For example, the
     * creator's third message goes to ToJoiner/"2".
     */
    void sendMessage(String message) {
        if (room == null) return;
        if(!mMultiPlayer) return;
        lastPingSentTime = curTime;

        post.clear();
        // Counter keys make every message a distinct child, so a message the opponent has not read
        // yet is never overwritten.
        post.put(Integer.toString(iSendCount), message);
        // The creator writes to ToJoiner and the joiner to ToCreator, the inboxes mListenerMessage
        // reads on the other side.
        room.child(bCreator?"ToJoiner":"ToCreator").updateChildren(post);
        iSendCount++;
    }

    /**
     * Sends the player's own move with the remaining clock, then copies it to the spectator
     * notation.
     */
    void sendMove(byte position, byte pieceInfo) {
        if(mygame==null) return;
        if(mygame.board==null) return;
        // Format "U position pieceInfo timeLeft", which the receiving side parses back into two
        // bytes and a float.
        sendMessage("U " + Integer.toString(position) + " " + Integer.toString(pieceInfo) + " " + Float.toString(mygame.board.me.fTimeLeft));
        // The player's own move is stored under the current move count, while moves received from
        // the opponent use the count plus one.
        pushMoveData(Integer.toString(mygame.board.getTotalPieceMoveCount()), position, pieceInfo);
    }

    /**
     * Sends the twelve statistics the "I" handler expects, in the same order; the rank is 0 when
     * unknown.
     */
    void sendMyInfo()
    {
        if(mygame==null) return;
        int iRank = 0;
        if(Assets.gpMyRank!=null) iRank = Assets.gpMyRank.rank;
        sendMessage("I " + Integer.toString(mSaveGame.iGetRating()) + " " +
                Integer.toString(mSaveGame.iBWin) + " " + Integer.toString(mSaveGame.iWWin) +
                " " + Integer.toString(mSaveGame.iBLose) + " " + Integer.toString(mSaveGame.iWLose) +
                " " + Integer.toString(mSaveGame.iBDraw) + " " + Integer.toString(mSaveGame.iWDraw) +
                " " + Integer.toString(mygame.board.me.iLastWin) + " " + Integer.toString(mygame.board.me.iLastLose) +
                " " + Integer.toString(mygame.board.me.iLastDraw) + " " + Integer.toString(mSaveGame.iStreak) +
                " " + Integer.toString(iRank)
        );
    }
    /**
     * "P country rating longMode name", where longMode is 1 or 0 and the name goes last because it
     * may contain spaces.
     */
    void sendMyProfile()
    {
        if(mygame==null) return;
        if(mygame.board==null) return;
        sendMessage("P " + Integer.toString(mygame.board.me.iCountry) + " " + Integer.toString(mSaveGame.iGetRating()) + " " +
                (mSaveGame.bLongGame?1:0) + " " + myName
        );
    }

    void sendOfferDraw()
    {
        sendMessage("D");
    }
    void sendOfferDrawResult(byte confirm)
    {
        sendMessage(Byte.toString(confirm));
    }

    /**
     * Any message refreshes the ping timers; "G" exists only to keep an idle session alive.
     */
    void sendPing()
    {
        sendMessage("G");
    }

    /**
     * Starts or answers the version handshake handled by the "R" branch.
     */
    void sendVersion()
    {
        sendMessage("R " + Integer.toString(verCode));
    }

    /**
     * Asks for a rematch: if the opponent already asked (state 8) the game starts now; otherwise
     * this side waits in state 7 for the opponent's "A".
     */
    void sendRequestRematch()
    {
        if(mygame==null) return;
        sendMessage("A");
        // Only the creator actually starts the game; tryStartGame returns early on the joiner.
        if (mygame.gameState == 8) {
            setGameState(4);
            tryStartGame();
        }
        else {
            setGameState(7);
        }
    }

    /**
     * Checks that a received room id is usable as one database key under ROOM_LIST.
     */
    private static boolean isRoomKey(String name)
    {
        // Ids of 10 characters or fewer are refused, as are characters that are path separators or
        // otherwise not allowed in Firebase keys, and control characters.
        if (name == null || name.length() <= 10) return false;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c == '/' || c == '.' || c == '#' || c == '$' || c == '[' || c == ']' || c < 0x20) return false;
        }
        return true;
    }

    /**
     * Tells the joiner the spectator room id, stored in its save so either side can delete the
     * room later.
     */
    void sendRoomName(String roomname)
    {
        sendMessage("M "+roomname);
    }

    void sendStart()
    {
        sendMessage("S");
    }

    /**
     * Does nothing before the game screen exists.
     */
    void setGameState(int i)
    {
        if(mygame!=null) mygame.gameState = i;
    }

    /**
     * Resets the per-game connection state and clears any queued opponent move before the board
     * restarts.
     */
    void startOnlineGame(boolean bMeWhite)
    {
        iRetryCount = 0;
        bDisconnectedOnGame = false;
        if(mygame!=null) {
            mygame.isOppMove = false;
            mygame.startOnlineGame(bMeWhite);
        }
    }

    /**
     * Starts matchmaking: random when the channel is 0, friendly on a channel from 100 to 999.
     */
    void startQuickOnlineGame( int iMyChannelNumber)
    {
        if(database==null) return;
        if(myID==null) return;
        if(myID.length()<5) return;

        if(!isSignedIn()) return;
        if(mygame==null) return;
        // A current room or search means a match is already running, so a second one is not
        // started.
        if (room != null) return;
        if(mygame.g_bAutoMatching) return;

        // A client older than the remote minimum is sent to the store instead of matching.
        if(iFBAppVersion>verCode)
        {
            try {
                Toast.makeText(this, R.string.message_versiontoolow, Toast.LENGTH_LONG).show();
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + getPackageName())));
            }catch (Exception e)
            {
                if (bDebug) Log.e(TAG,"Exception on startAcitivity.");
            }
            return;
        }

        // Leftover rooms from earlier sessions are deleted before a new search.
        try{
            if(strLastLastRoom!=null) database.getReference("Gaming/"+strLastLastRoom).removeValue();
        }catch (Exception e)
        {
        }

        try{
            if(strLastGamingRoom!=null) database.getReference("Gaming/"+strLastGamingRoom).removeValue();
        }catch (Exception e)
        {
        }

        try{
            if(mSaveGame.strLastPlayRoomID!=null&&mSaveGame.strLastPlayRoomID.length()>10)
                database.getReference(ROOM_LIST+"/"+mSaveGame.strLastPlayRoomID).removeValue();
        }catch (Exception e)
        {
        }

        if(bDebug) Log.e(TAG,"startQuickFirebaseGame");
        mygame.g_bAutoMatching = true;
        bFriendlyMatch = false;
        // Channel 0 is random; for example, 512 makes a friendly match that only meets entries on
        // channel 512.
        iChannel = 0;
        setGameState(1);
        lastAutoMatchCreateTime = curTime;
        keepScreenOn();

        // Same range test as dialogChannel; any other number falls back to random matching.
        if(iMyChannelNumber>99&&iMyChannelNumber<1000) {
            bFriendlyMatch = true;
            mygame.bFriendlyMatch = true;
            iChannel = iMyChannelNumber;
        }
        searchRoom();
    }

    /**
     * Interactive Play Games sign-in; on success, onConnected loads the player.
     */
    void startUserInitiatedSignIn() {
        GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(this);
        gamesSignInClient.signIn().addOnCompleteListener(task -> {
            boolean bConnected = task.isSuccessful() && task.getResult().isAuthenticated();
            if (bConnected) {
                onConnected();
            }
        });
    }

    /**
     * Creator-only: picks colours, optionally publishes the game to spectators, then sends "B" and
     * statistics and starts the board. It is reached from the "P" handler and from rematch
     * agreement.
     */
    void tryStartGame()
    {
        if(mygame==null) return;
        if(mygame.board==null) return;

        // The joiner never starts games; it waits for "B". State 4 means both profiles or both
        // rematch requests are in.
        if(!bCreator) return;
        if(mygame.gameState!=4) return;

        boolean bMeWhite = true;
        // In the first game the creator takes the colour it has played fewer games with; a tie
        // gives White. In a rematch, a cancelled game keeps the colours and any other result swaps them.
        if(mygame.board.me.iResult==-1)
        {
            if (mSaveGame.iBWin + mSaveGame.iBLose + mSaveGame.iBDraw < mSaveGame.iWWin + mSaveGame.iWLose + mSaveGame.iWDraw) {
                bMeWhite = false;
            }
        }
        else if (mygame.board.me.iResult == ChessGame.DEF_GAME_RESULT_CANCEL) bMeWhite = mygame.board.me.bIsWhite;
        else bMeWhite = !mygame.board.me.bIsWhite;

        // A new spectator room is only opened when both ratings qualify; the old room is deleted
        // first.
        if(isEnableWatchMygame())
        {
            clearFirebaseRoom();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);

            Date date = new Date(System.currentTimeMillis()+iBiasedTime);

            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+9"));

            // The id is a 14-digit GMT+9 timestamp followed by the player id, so ids sort by start
            // time and pass isRoomKey's length check.
            String strTime = dateFormat.format(date) + myID;
            // The joiner gets the id before the room is written, so either side can delete it
            // later.
            sendRoomName(strTime);
            openMyRoomNotation(strTime);
            pushMyRoomInfo(bMeWhite);
            mSaveGame.strLastPlayRoomID = strTime;
        }

        // "B" goes out before the statistics and the board start, so the joiner learns its colour
        // first.
        sendGameBegin(bMeWhite);
        setGameState(5);
        sendMyInfo();
        startOnlineGame(bMeWhite);
    }

    /**
     * Fetches up to 20 spectator rooms for the list, at most every 8 s.
     */
    public void updateRoomList()
    {
        if(mRoomListDatabase==null) return;
        // Because updateRoomList returns early inside the window, callers that change screens
        // right after it may still see the older list.
        if(curTime-lastUpdateRoomList<8000) return;
        if(bDebug) Log.e("Error", "Update Start");

        lastUpdateRoomList = curTime;
        try{
            // Ordered by key, and keys start with the start timestamp, so this returns the 20
            // oldest rooms.
            mRoomListDatabase.orderByKey().limitToFirst(20).get().addOnSuccessListener(
                    new OnSuccessListener<com.google.firebase.database.DataSnapshot>() {
                        @Override
                        public void onSuccess(com.google.firebase.database.DataSnapshot dataSnapshot1) {
                            // The new data is handed over only after the game has consumed the
                            // previous batch, signalled by g_bDataChange being false.
                            if(!mygame.g_bDataChange)
                            {
                                mygame.roomsData = (Map<String, Object>) dataSnapshot1.getValue();
                                mygame.g_bDataChange = true;
                            }
                        }
                    });
        }catch (Exception e)
        {
        }
    }

    /**
     * Returns true when the package name fails its length or character checks, or when reading it
     * throws; CheckAd then finishes the activity.
     */
    boolean verifyPackageName()
    {
        try {
            String name = this.getPackageName();
            // A null name counts as a failed check.
            if (name == null) return true;
            if (name.length() != 20) return true;
            if (name.charAt(6) != 's') return true;
            if (name.charAt(8) != 'n') return true;
            if (name.charAt(10) != 'h') return true;

            if (name.charAt(13) != 'd') return true;

            if (name.charAt(16) != 'h') return true;
            if (name.charAt(18) != 's') return true;
        }catch (Exception e)
        {
            return true;
        }

        return false;
    }

    /**
     * Always saves locally. It uploads to the cloud only when signed in and either forced or 40 s
     * after the last upload.
     */
    public void saveSetting(boolean bNow) {
        saveLocal();
        // Forced saves (reset and explicit backups) skip the 40 s throttle.
        if (isSignedIn() && (bNow || curTime - lastCloudSaveTime > 40000)) {
            lastCloudSaveTime = curTime;
            saveToCloud();
        }
    }
}
