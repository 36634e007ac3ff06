/*
 * Exercises GameClientImpl against the game server the tests run: enabling the game with a
 * nickname, nickname rules, leaderboard order, badge and distance points, and avatar storage.
 * Before each test the static client is cleared by reflection and the PlayFab session ticket
 * reset, then a new user with complete settings signs in under a random GUID, so each test starts
 * as a player the server has not seen. switchUser() clears the app's data and repeats these steps,
 * which is how a test gets a second player; a client reference taken before that call belongs to
 * the first player. Nicknames are random so they do not collide with players kept from earlier
 * tests.
 */
package cz.quatano.android.oneapp.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.playfab.PlayFabSettings;

import cz.quatano.android.oneapp.addonlib.game.model.response.EnableGameResult;
import cz.quatano.android.oneapp.addonlib.game.model.response.GameResponse;
import cz.quatano.android.oneapp.addonlib.game.model.response.LeaderboardPageItem;
import cz.quatano.android.oneapp.addonlib.game.model.response.NameChangeResult;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppTemperatureUnit;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.AppUnitEnum;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.Currency;
import cz.quatano.android.oneapp.addonlib.mib.data.enums.DefaultDriveType;
import cz.quatano.android.oneapp.game.server.ServerUtils;
import cz.quatano.android.oneapp.lib.App;
import cz.quatano.android.oneapp.lib.addon.builtin.BuiltinAddonsTestApp;
import cz.quatano.android.oneapp.lib.addon.builtin.settings.data.AppSettings;
import cz.quatano.android.oneapp.lib.server.AuthorizationManager;
import cz.quatano.android.oneapp.lib.server.ServerTestSupport;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The game against the PlayFab replacement, for a signed-in user with complete
 * settings. Each test plays new players, so the replacement's memory may hold earlier ones.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BuiltinAddonsTestApp.class)
public class GameClientImplTest {

    @Before
    public void signIn() throws Exception {
        newClient();
        // Clearing the ticket keeps the new client from starting with the session of the previous
        // test's player.
        PlayFabSettings.ClientSessionTicket = null;
        signInNewUser();
    }

    /** A user with complete settings signs in; the user id stays until the app's data is cleared. */
    private static void signInNewUser() {
        AppSettings settings = App.getInstance().getAuthorizationManager().getAppSettings();
        // The first Currency constant is taken whatever it is; the tests assert nothing about
        // currency.
        settings.setCurrency(Currency.values()[0]);
        settings.setUnit(AppUnitEnum.METRIC);
        settings.setTemperature(AppTemperatureUnit.CELSIUS);
        settings.setDefaultDriveType(DefaultDriveType.Personal);
        settings.setFirstTimeRun();
        signInAs(newUser());
    }

    /** Another user on the same phone: the app's data is cleared and the app starts again. */
    private static void switchUser() throws Exception {
        ServerTestSupport.clearDataAndRestart();
        newClient();
        signInNewUser();
    }

    /** The client is a singleton of the process; a new one starts as the app does. */
    private static void newClient() throws Exception {
        // Reflection sets the private static sInstance to null; the name must match the field
        // declared in GameClientImpl, or getDeclaredField throws NoSuchFieldException.
        Field instance = GameClientImpl.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Enables the game and lets the settings change reach the client. */
    private static GameResponse<EnableGameResult> enable(String name) {
        GameResponse<EnableGameResult> response = GameClientImpl.getInstance().enableGame(name);
        // Idling the main looper runs the tasks queued there, so the settings change from
        // enableGame is in place before a caller reads isGame().
        shadowOf(Looper.getMainLooper()).idle();
        return response;
    }

    private static String newUser() {
        return UUID.randomUUID().toString();
    }

    private static void signInAs(String guid) {
        AuthorizationManager authorization = App.getInstance().getAuthorizationManager();
        authorization.setUserGuid(guid);
        // The API token is built from the GUID, so every signed-in user has a distinct token.
        authorization.setApiToken("token-" + guid);
    }

    private static String newName() {
        // "Driver" plus the first 8 characters of a random UUID gives a 14-character name, which
        // the SUCCESS assertions show is within the length rules that reject "ab".
        return "Driver" + UUID.randomUUID().toString().substring(0, 8);
    }

    @Test
    public void enableAsksForNicknameThenTurnsGameOn() {
        GameClientImpl game = GameClientImpl.getInstance();

        GameResponse<EnableGameResult> withoutName = enable(null);
        // Without a name the server answers NOT_UNIQUE and the game setting stays off.
        assertEquals(NameChangeResult.State.NOT_UNIQUE, withoutName.mData.mState);
        assertEquals(false, App.getInstance().getAuthorizationManager().getAppSettings().isGame());

        String name = newName();
        GameResponse<EnableGameResult> enabled = enable(name);
        assertEquals(NameChangeResult.State.SUCCESS, enabled.mData.mState);
        assertTrue(App.getInstance().getAuthorizationManager().getAppSettings().isGame());
        assertEquals(name, game.getUserName().mData);
        // a new player is given one of the avatar emoji
        assertTrue(Arrays.asList(GameAvatarEmoji.EMOJI).contains(game.getUserAvatar().mData));
    }

    @Test
    public void nicknameOfAnotherPlayerIsRefused() throws Exception {
        String name = newName();
        assertEquals(NameChangeResult.State.SUCCESS, enable(name).mData.mState);

        switchUser();
        // The second player asks for the name the first player already holds.
        GameResponse<EnableGameResult> second = enable(name);

        assertEquals(NameChangeResult.State.NOT_UNIQUE, second.mData.mState);
        // a name out of the server's length rules is invalid, not taken
        assertEquals(NameChangeResult.State.INVALID_NAME, GameClientImpl.getInstance().setUserName("ab").mData.mState);
    }

    @Test
    public void invalidNicknameLeavesTheGameOff() {
        // a name out of the server's length rules
        assertEquals(NameChangeResult.State.INVALID_NAME, enable("ab").mData.mState);
        assertEquals(false, App.getInstance().getAuthorizationManager().getAppSettings().isGame());
    }

    @Test
    public void leaderboardListsPlayersByPoints() throws Exception {
        GameClientImpl game = GameClientImpl.getInstance();
        String leader = newName();
        enable(leader);
        game.addUserAchivement(GameAchievement.ACHIEVEMENT_01);
        // The leader's points are sent before the second player exists, so the leaderboard holds
        // the leader's score when the follower ranks.
        assertTrue(game.updateUserPoints().mData);

        switchUser();
        // The reference is fetched again because switchUser cleared the singleton; the earlier
        // reference still belongs to the leader.
        game = GameClientImpl.getInstance();
        String follower = newName();
        enable(follower);
        game.addUserAchivement(GameAchievement.ACHIEVEMENT_20);
        assertTrue(game.updateUserPoints().mData);

        // The first page of up to 100 entries must contain both new players for the index checks
        // below to pass.
        List<LeaderboardPageItem> page = game.getLeaderBoardPage(0, 100).mData;
        // -1 marks a player not found on the page; the assertion below then fails.
        int leaderIndex = -1;
        int followerIndex = -1;
        for (int i = 0; i < page.size(); i++) {
            if (leader.equals(page.get(i).mUsername)) {
                leaderIndex = i;
            } else if (follower.equals(page.get(i).mUsername)) {
                followerIndex = i;
            }
        }
        // The leader, holding ACHIEVEMENT_01, is expected above the follower, holding
        // ACHIEVEMENT_20.
        assertTrue(leaderIndex >= 0 && followerIndex > leaderIndex);
        assertEquals(GameAchievement.ACHIEVEMENT_01.mPoints, page.get(leaderIndex).mPoints);

        // the own entry comes from the leaderboard around the player
        LeaderboardPageItem own = game.getUserLeaderboardItem().mData;
        // The current client is the follower's, so its own entry carries the follower's name and
        // points.
        assertEquals(follower, own.mUsername);
        assertEquals(GameAchievement.ACHIEVEMENT_20.mPoints, own.mPoints);
    }

    @Test
    public void profilePointsAreBadgesPlusDistance() {
        GameClientImpl game = GameClientImpl.getInstance();
        enable(newName());

        assertTrue(game.addUserAchivement(GameAchievement.ACHIEVEMENT_17).mData);
        assertTrue(game.addUserAchivement(GameAchievement.RUNNING_ON_FUMES).mData);
        // earning a badge twice keeps one
        assertTrue(game.addUserAchivement(GameAchievement.ACHIEVEMENT_17).mData);

        HashMap<String, Long> badges = game.getUserAchievements().mData;
        // The repeated ACHIEVEMENT_17 still returns true but leaves two badges, so the sum below
        // counts it once.
        assertEquals(2, badges.size());
        // no rides here: the points are the badges' points only
        assertEquals(GameAchievement.ACHIEVEMENT_17.mPoints + GameAchievement.RUNNING_ON_FUMES.mPoints,
                game.computeUserPoints());
    }

    @Test
    public void distanceGivesQuarterPointPerKilometre() {
        GameClientImpl game = GameClientImpl.getInstance();

        // Distance converts at one point per 4,000 and rounds down: 10,000 gives 2.5, kept as 2;
        // 3,999 gives 0; exactly 4,000 gives 1. This test enables no game before converting.
        assertEquals(2, game.convertDistanceToPoints(10_000));
        assertEquals(0, game.convertDistanceToPoints(3_999));
        assertEquals(1, game.convertDistanceToPoints(4_000));
    }

    @Test
    public void avatarChangeIsKeptByServer() {
        GameClientImpl game = GameClientImpl.getInstance();
        enable(newName());
        String emoji = GameAvatarEmoji.EMOJI[GameAvatarEmoji.EMOJI.length - 1];

        assertTrue(game.setUserAvatar(emoji).mData);

        assertEquals(emoji, game.getUserAvatar().mData);
        // a new login reads it back from the player's profile
        assertEquals(emoji, ServerUtils.login(false).mData.mAvatar);
    }
}
