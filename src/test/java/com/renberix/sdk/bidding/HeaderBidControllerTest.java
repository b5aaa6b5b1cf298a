/*
 * Tests HeaderBidController on its own, with a listener that records each strategy started, ended,
 * lost in bidding or loaded, plus any bid error. Each load builds a controller for a placement
 * whose backend answer sets the loading mode. It then waits until something has started or ended,
 * or an error has come. Calling loadBackup with a started strategy stands for that strategy
 * failing. The tests check which strategies start next under priority, rotating-group and bidding
 * modes, and that stop ends backups. Two-round bidding and error answers are checked through the
 * /strategy and /loss requests the backend recorded.
 */
package com.renberix.sdk.bidding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renberix.backend.MediationBackend;
import com.renberix.sdk.AdTestBase;
import com.renberix.sdk.TBVivaAdRequest;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.models.ADStrategy;
import com.renberix.sdk.models.FreEntity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class HeaderBidControllerTest extends AdTestBase {
    private final List<ADStrategy> started = new ArrayList<>();
    private final List<String> ended = new ArrayList<>(), lost = new ArrayList<>(), loaded = new ArrayList<>();
    /**
     * Set by onBidError; null until the controller reports an error.
     */
    private TBVivaError bidError;
    /**
     * The price requestPrice answers with for every client-side strategy; null unless a test sets
     * it.
     */
    private String clientPrice;

    private final HeaderBidController.ControllerListener listener = new HeaderBidController.ControllerListener() {
        @Override public void onStrategyStarted(ADStrategy s) { started.add(s); }
        @Override public void onStrategyEnded(ADStrategy s) { ended.add(s.getName()); }
        @Override public void onBidResult(ADStrategy s, String errorCode) { lost.add(s.getName()); }
        @Override public void onStrategiesLoaded(List<ADStrategy> list, LoadConfig config) {
            for (ADStrategy s : list) loaded.add(s.getName());
        }
        @Override public void onBidError(TBVivaError error, String placementId) { bidError = error; }
        // Answers at once, on the calling thread, with clientPrice.
        @Override public void requestPrice(ADStrategy s, HeaderBidController.PriceCallback cb) { cb.onPriceSuccess(s, clientPrice); }
        @Override public Map<String, String> buildBidOptions(ADStrategy s) {
            // Each strategy's bid options hold a token built from its placement id; for example,
            // placement ms2s gives tok-ms2s, which the two-round test finds in the second request
            // body.
            return Collections.singletonMap("token", "tok-" + s.getPlacement_id());
        }
    };

    private HeaderBidController load(String placementId) throws InterruptedException {
        HeaderBidController hbc = new HeaderBidController(listener);
        TBVivaAdRequest request = new TBVivaAdRequest(1, placementId, "user-1", null);
        // The load id becomes the head of hb_id in the /loss query, as in load-bid_floor:mfs2s.
        request.setLoadId("load-" + placementId);
        hbc.load(request, 1);
        // Any of the three outcomes ends the wait; runUntil fails the test if none comes.
        runUntil(() -> !started.isEmpty() || !ended.isEmpty() || bidError != null);
        return hbc;
    }

    private List<String> startedNames() {
        return started.stream().map(ADStrategy::getName).collect(Collectors.toList());
    }

    @Test
    public void priorityStartsFirstNThenOneBackupPerFailureUntilStopped() throws Exception {
        HeaderBidController hbc = load("bid_priority");
        assertEquals(List.of("viva-p1", "viva-p2"), startedNames());
        // p1 failing brings in exactly one backup, p3.
        hbc.loadBackup(started.get(0));
        assertEquals(List.of("viva-p1", "viva-p2", "viva-p3"), startedNames());
        // After stop, a further failure starts nothing, so the count stays at 3.
        hbc.stop();
        hbc.loadBackup(started.get(1));
        assertEquals(3, started.size());
    }

    @Test
    public void rotateStartsNextGroupWhenCurrentGroupHasFailed() throws Exception {
        HeaderBidController hbc = load("bid_rotate");
        assertEquals(List.of("viva-r1", "viva-r2"), startedNames());
        // In rotate mode one failure in the running group starts nothing; only when r2 also fails
        // does the next group, r3 and r4, start together.
        hbc.loadBackup(started.get(0));
        assertEquals(2, started.size());
        hbc.loadBackup(started.get(1));
        assertEquals(List.of("viva-r1", "viva-r2", "viva-r3", "viva-r4"), startedNames());
    }

    @Test
    public void biddingStartsHighestPriceGroupFirst() throws Exception {
        HeaderBidController hbc = load("bid_bidding");
        // The higher-priced group, b2 and b3, starts ahead of b1, which comes in only after both
        // fail.
        assertEquals(List.of("viva-b2", "viva-b3"), startedNames());
        hbc.loadBackup(started.get(0));
        hbc.loadBackup(started.get(1));
        assertEquals(List.of("viva-b2", "viva-b3", "viva-b1"), startedNames());
    }

    @Test
    public void frequencyCappedStrategiesEndInsteadOfStarting() throws Exception {
        FrequencyDao dao = FrequencyDao.getInstance();
        // vday and vhour get two records each, vsecs and vfree one each; the caps in the backend's
        // answer end the first three, while vfree still starts.
        for (String pid : new String[]{"vday", "vday", "vhour", "vhour", "vsecs", "vfree"}) {
            dao.insert(new FreEntity(9, pid));
        }
        load("bid_capped");
        assertEquals(List.of("viva-day", "viva-hour", "viva-secs"), ended);
        assertEquals(List.of("viva-free"), startedNames());
    }

    @Test
    public void twoRoundBiddingSendsBidsAndOrdersByThem() throws Exception {
        clientPrice = "30";
        load("bid_hb");
        // Two /strategy rounds: the first sends no bids, and the second carries the server-side
        // token and the client price.
        List<MediationBackend.Received> rounds = received("/strategy");
        assertEquals(2, rounds.size());
        assertEquals(0, new JSONObject(rounds.get(0).body).getJSONArray("header_biddings").length());
        JSONArray bids = new JSONObject(rounds.get(1).body).getJSONArray("header_biddings");
        assertEquals(2, bids.length());
        // The server-side entry holds its options from buildBidOptions, and the client-side entry
        // vc2s holds the price 30 from requestPrice.
        assertEquals("{\"token\":\"tok-ms2s\"}", bids.getJSONObject(0).getJSONObject("options").toString());
        assertEquals("vc2s", bids.getJSONObject(1).getString("p_id"));
        assertEquals("30", bids.getJSONObject(1).getJSONObject("options").getString("price"));
        // loaded lists all three in the order of the second answer, and only the first of them,
        // viva-c2s, starts.
        assertEquals(List.of("viva-c2s", "mtg-s2s", "viva-plain"), loaded);
        assertEquals(List.of("viva-c2s"), startedNames());
    }

    @Test
    public void errorAnswerEndsInBidErrorWithLossesReported() throws Exception {
        clientPrice = "6";
        load("bid_floor");
        // A client price of 6 on bid_floor gets an error answer, whose code 20401 shows up in the
        // error message.
        assertEquals(TBVivaError.ERROR_STRATEGY_REQUEST, bidError);
        assertTrue(bidError.getMessage().contains("20401"));
        // The client-side strategy is reported lost through onBidResult.
        assertEquals(List.of("viva-c2s-floor"), lost);
        runUntil(() -> !received("/loss").isEmpty());
        // The server-side bid's loss goes to /loss, with hb_id built as load id, colon, placement
        // id.
        assertEquals("hb_id=load-bid_floor:mfs2s&reason=lose", received("/loss").get(0).query);
    }

    @Test
    public void loadAfterAnErrorAnswerSendsTheNewRequest() throws Exception {
        clientPrice = "6";
        HeaderBidController hbc = load("bid_floor");
        // Cleared so the wait below sees only the second load's outcome.
        bidError = null;
        // The same controller, after an error answer, must still send the new request and start
        // bid_priority's first two strategies.
        hbc.load(new TBVivaAdRequest(1, "bid_priority", "user-1", null), 1);
        runUntil(() -> !started.isEmpty() || bidError != null);
        assertEquals(List.of("viva-p1", "viva-p2"), startedNames());
    }
}
