/*
 * Drives the game's purchase calls on libActivity against Google Play's billing service and
 * Amazon's purchasing service under Robolectric, and judges each outcome by the native callback
 * lines that EngineLog records. Every test starts a store with purchaseStart, then lists prices,
 * buys, restores and consumes or fulfils through libActivity's static calls. Before each step the
 * test clears EngineLog and then awaits the line that ends the step. For Google, startGoogle binds
 * a BillingServiceStandIn subclass backed by this instance's owned and consumed lists, and
 * buyGoogle answers the buy intent with a purchase signed by a chosen key pair. For Amazon,
 * paidAmazonStore swaps in a listener that turns each purchase answer into a paid receipt.
 */
package com.talrolio.engine.library;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.android.vending.billing.BillingServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Purchases through Google Play's billing service and through Amazon's appstore. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest
{
    /**
     * The payload the library is given; the second test asserts that purchases carrying any other
     * payload are not counted.
     */
    private static final String PAYLOAD = PurchaseManagerGoogle.GOOGLE_PAYLOAD;
    /**
     * A fresh RSA pair for each test instance; purchases signed with its private half pass, and
     * publicKey, the Base64 of its X.509 encoding, is the key purchaseStart receives to check
     * them.
     */
    private final KeyPair keys = newKeys();
    private final String publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    /**
     * Tokens that startGoogle's consumePurchase was asked to consume, in call order.
     */
    private final List<String> consumed = new ArrayList<String>();
    /**
     * Purchases as {data, signature} that the Google store reports as already owned; a restore
     * reports only those that pass the key and payload checks.
     */
    private final List<String[]> owned = new ArrayList<String[]>();

    @Test
    public void googlePlayListsPricesBuysUnpaidRestoresAndConsumes() throws Exception
    {
        libActivity activity = startGoogle();
        libActivity.purchaseStart("google", publicKey);
        // A second purchaseStart follows the one in startGoogle, and exactly one connection to the
        // billing service is still bound.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        listsPrices();

        EngineLog.clear();
        libActivity.purchaseItem("coins_small");
        // The buy intent is run as the billing screen it names, and that screen's unpaid result
        // goes back to the game, which reports the item as not owned but still finishes the
        // transaction with true.
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(BillingServiceStandIn.PurchaseScreen.class, shown).create().get();
        hostReturns(activity, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertTrue(EngineLog.await("nativeHandleItemState(\"coins_small\", false)"));
        assertTrue(EngineLog.await("nativeFinishedTransaction(true)"));

        // Nothing was bought, so the restore reports only the finish line.
        restores();

        // This purchase is signed with the test's key and carries the payload, so it counts; its
        // token, token-coins_small from signedPurchase, is the one consumed next.
        assertTrue(buyGoogle(activity, keys, "coins_small", PAYLOAD));
        libActivity.purchaseConsumeItem("coins_small");
        assertEquals(Arrays.asList("token-coins_small"), consumed);
    }

    @Test
    public void googleCountsOnlyPurchasesSignedWithTheKeyAndCarryingThePayload() throws Exception
    {
        libActivity activity = startGoogle();
        // A purchase signed by an unrelated key is not counted.
        assertFalse(buyGoogle(activity, newKeys(), "coins_small", PAYLOAD));
        // A purchase that carries the wrong payload is not counted, even though it is signed with
        // the right key.
        assertFalse(buyGoogle(activity, keys, "coins_small", "OtherPayload"));

        owned.add(signedPurchase(keys, "remove_ads", PAYLOAD));
        owned.add(signedPurchase(newKeys(), "coins_large", PAYLOAD));
        owned.add(signedPurchase(keys, "coins_small", "OtherPayload"));
        // Of the three owned purchases, only remove_ads has both the right key and the payload, so
        // the restore reports it alone, as owned.
        restores("nativeHandleItemState(\"remove_ads\", true)");
    }

    @Test
    public void amazonListsPricesBuysUnpaidRejectsUnknownIdsRestoresAndFulfilsAPaidReceipt() throws Exception
    {
        libActivity activity = EngineLog.launch(null).get();
        libActivity.purchaseStart("amazon", "");
        listsPrices();

        EngineLog.clear();
        libActivity.purchaseItem("coins_small");
        // The unpaid coins_small purchase finishes with true; its not-owned line is then checked
        // among all the lines rather than awaited.
        assertTrue(EngineLog.await("nativeFinishedTransaction(true)"));
        libActivity.purchaseItem("gold_bars");
        // The store gave gold_bars no price, and buying it reports the item as not owned.
        assertTrue(EngineLog.await("nativeHandleItemState(\"gold_bars\", false)"));
        assertTrue(EngineLog.lines().contains("nativeHandleItemState(\"coins_small\", false)"));

        restores();

        paidAmazonStore(activity, false);
        libActivity.purchaseItem("coins_small");
        assertTrue(EngineLog.await("nativeHandleItemState(\"coins_small\", true)"));
        // With the paid listener in place, the same purchase reports coins_small as owned, and the
        // first PurchasingService log shows its receipt as FULFILLED.
        assertTrue(ShadowLog.getLogsForTag("PurchasingService").get(0).msg.contains("receipt-coins_small, FULFILLED"));
    }

    @Test
    public void amazonIgnoresAnswersToOtherRequests() throws Exception
    {
        libActivity activity = EngineLog.launch(null).get();
        libActivity.purchaseStart("amazon", "");
        // The paid answer carries a new RequestId, so no pending request matches it.
        paidAmazonStore(activity, true);
        libActivity.purchaseItem("coins_small");
        libActivity.purchaseQueryItemListDetails();
        // Once the later query has finished, the two checks below show that the mismatched
        // purchase answer reported no item and finished no transaction.
        assertTrue(EngineLog.await("nativeFinishedQueryItemList(true)"));
        assertFalse(EngineLog.lines().toString().contains("nativeHandleItemState"));
        assertFalse(EngineLog.lines().contains("nativeFinishedTransaction(true)"));
    }

    /** Restore finishes after reporting just these lines. */
    private static void restores(String... lines)
    {
        EngineLog.clear();
        libActivity.purchaseRestoreMissingPurchases();
        assertTrue(EngineLog.await("nativeFinishedTransaction(true)"));
        List<String> expected = new ArrayList<String>(Arrays.asList(lines));
        expected.add("nativeFinishedTransaction(true)");
        // The lines must be exactly the given ones, in order, followed by one finish line, so any
        // extra item report fails the test.
        assertEquals(expected, EngineLog.lines());
    }

    private static void listsPrices()
    {
        // The list is cleared first so that items added earlier don't carry over; coins_small and
        // coins_large get prices, and gold_bars gets an empty string.
        libActivity.purchaseClearItemList();
        libActivity.purchaseAddItemToList("coins_small");
        libActivity.purchaseAddItemToList("coins_large");
        libActivity.purchaseAddItemToList("gold_bars");
        assertTrue(libActivity.purchaseQueryItemListDetails());
        assertTrue(EngineLog.await("nativeFinishedQueryItemList(true)"));
        assertEquals("$0.99", libActivity.purchaseGetItemPrice("coins_small"));
        assertEquals("$4.99", libActivity.purchaseGetItemPrice("coins_large"));
        assertEquals("", libActivity.purchaseGetItemPrice("gold_bars"));
    }

    /** Launches the game with the billing service bound as Android binds it; the test's store owns `owned`. */
    private libActivity startGoogle()
    {
        libActivity activity = EngineLog.launch(null).get();
        // getPurchases appends each owned data and signature to the lists its parent returns;
        // consumePurchase records the token and answers 0, the billing API's OK code.
        BillingServiceStandIn store = new BillingServiceStandIn(activity) {
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            {
                Bundle answer = super.getPurchases(apiVersion, packageName, type, continuationToken);
                for (String[] purchase : owned) {
                    answer.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add(purchase[0]);
                    answer.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add(purchase[1]);
                }
                return answer;
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
            {
                consumed.add(purchaseToken);
                return 0;
            }
        };
        // Robolectric hands this store to any bindService call for the intent Play's billing
        // service is bound with, so purchaseStart connects to it.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "BillingService"), store);
        libActivity.purchaseStart("google", publicKey);
        // Runs the main looper so the service connection reaches the library before the test goes
        // on.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Buys through the buy intent; the test, as a paid store, returns a purchase signed by signer. */
    private static boolean buyGoogle(libActivity activity, KeyPair signer, String sku, String payload) throws Exception
    {
        EngineLog.clear();
        libActivity.purchaseItem(sku);
        String[] purchase = signedPurchase(signer, sku, payload);
        // Answers as a paid store would: RESULT_OK with response code 0, the purchase JSON and its
        // signature.
        hostReturns(activity, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", purchase[0]).putExtra("INAPP_DATA_SIGNATURE", purchase[1]));
        assertTrue(EngineLog.await("nativeFinishedTransaction(true)"));
        // True only if the library reported the sku as owned; either way the transaction must have
        // finished with true.
        return EngineLog.lines().contains("nativeHandleItemState(\"" + sku + "\", true)");
    }

    private static void hostReturns(libActivity activity, int resultCode, Intent data)
    {
        // Sends the result under the request code of the last intent sender the game started,
        // which is the buy intent.
        shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode, resultCode, data);
    }

    /** Purchase data and its signature. */
    private static String[] signedPurchase(KeyPair signer, String sku, String payload) throws Exception
    {
        // For example, coins_small gives purchaseToken token-coins_small, the token the first test
        // expects to see consumed.
        String data = "{\"productId\":\"" + sku + "\",\"developerPayload\":\"" + payload + "\",\"purchaseToken\":\"token-" + sku + "\"}";
        // SHA1withRSA over the UTF-8 bytes, then Base64-encoded, as Play signs purchase data.
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(signer.getPrivate());
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return new String[] { data, Base64.getEncoder().encodeToString(signature.sign()) };
    }

    /** Replaces the app's listener by one whose purchases the test pays (under another request id if asked). */
    private static void paidAmazonStore(libActivity activity, final boolean otherRequest) throws Exception
    {
        // The field is private, and the new listener needs the same Amazon manager the library
        // built.
        Field field = PurchaseManager.class.getDeclaredField("purchaseManagerAmazon_");
        field.setAccessible(true);
        PurchaseManagerAmazon amazon = (PurchaseManagerAmazon) field.get(libActivity.purchaseManager_);
        PurchasingService.registerListener(activity, new AmazonPurchasingListener(amazon, libActivity.purchaseManager_) {
            @Override
            public void onPurchaseResponse(PurchaseResponse unpaid)
            {
                // Every purchase answer becomes SUCCESSFUL with an entitled coins_small receipt
                // and keeps the user data; with otherRequest set, it carries a new RequestId.
                super.onPurchaseResponse(new PurchaseResponse(otherRequest ? new RequestId() : unpaid.getRequestId(),
                        PurchaseResponse.RequestStatus.SUCCESSFUL, unpaid.getUserData(),
                        new Receipt("receipt-coins_small", "coins_small", ProductType.ENTITLED, false)));
            }
        });
    }

    private static KeyPair newKeys()
    {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (Exception e) {
            // Turned into an AssertionError so that the field initialisers need not declare
            // checked exceptions.
            throw new AssertionError(e);
        }
    }
}
