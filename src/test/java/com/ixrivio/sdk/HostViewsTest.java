/*
 * Robolectric tests of the SDK's host-side views: the terms view that blocks paying until checked
 * and links its terms phrase, the merchant name branded into that text, the UPI app loader's list
 * order, and the tick ring's attributes, drawing, clamping and animation lifecycle. Views live in
 * the host activity from HostTestSupport, and posted work runs only at the idle and idleUntil
 * calls.
 */
package com.ixrivio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.ixrivio.sdk.internal.PaymentSheetFragment;
import com.ixrivio.sdk.internal.UpiAppLoader;
import com.ixrivio.sdk.model.PaymentConfig;
import com.ixrivio.sdk.model.UpiApp;
import com.ixrivio.sdk.view.CircularTickProgressView;
import com.ixrivio.sdk.view.TermsAndConditionsView;
import com.ixrivio.sdk.view.TermsLinkSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import billing.StubBillingServer;

@RunWith(RobolectricTestRunner.class)
public class HostViewsTest extends HostTestSupport {

    /**
     * Makes the terms view the host's whole content, so it is in the host layout before a sheet is
     * given its unique id.
     */
    private TermsAndConditionsView termsInHostLayout() {
        TermsAndConditionsView terms = new TermsAndConditionsView(host);
        host.setContentView(terms);
        return terms;
    }

    @Test
    public void termsViewBlocksPayUntilCheckedAndLinksTheTermsPage() {
        TermsAndConditionsView terms = termsInHostLayout();
        assertEquals("I agree to the Terms of Use.", terms.termsTextView.getText().toString());
        IxriVioSDK.presentPaymentSheet(host, new PaymentConfig(terms.getUniqueId(), 0, "bs_1", "tok_1", "pk"), new Results());
        // Lets the sheet's fragment transaction run, so the card fields exist before they are
        // filled.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) view(R.id.card_number_edit_text)).setText("4111111111111111");
        ((EditText) view(R.id.expiry_edit_text)).setText("1230");
        ((EditText) view(R.id.cvc_edit_text)).setText("123");

        // With the box unchecked the click only shows a toast, and the sheet stays on its ready
        // container.
        view(R.id.pay_button).performClick();
        assertEquals("Please accept the terms and conditions", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(R.id.ready_container));

        terms.termsCheckBox.setChecked(true);
        view(R.id.pay_button).performClick();
        // The create request reaches StubBillingServer over HTTP on the server's own thread, so a
        // single idle isn't enough.
        idleUntil(() -> backend.received(StubBillingServer.CREATE_PATH).size() == 1);

        Spanned text = (Spanned) terms.termsTextView.getText();
        TermsLinkSpan link = text.getSpans(0, text.length(), TermsLinkSpan.class)[0];
        // Only the phrase "Terms of Use" carries the link span, not the whole sentence.
        assertEquals("Terms of Use", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
        link.onClick(terms.termsTextView);
        // Robolectric records the ACTION_VIEW intent for the terms URL resource instead of opening
        // it.
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(host.getString(R.string.terms_and_conditions_url), opened.getDataString());
    }

    @Test
    public void sheetBrandsTheTermsTextWithTheMerchantName() {
        TermsAndConditionsView terms = termsInHostLayout();
        Bundle args = new Bundle();
        // The sheet is built from a Bundle so the brand name can be passed next to the terms view
        // id.
        args.putString(PaymentSheetFragment.ARG_TERMS_AND_CONDITIONS_VIEW_ID, terms.getUniqueId());
        args.putString(PaymentSheetFragment.ARG_BRAND_NAME, "Acme Store");
        PaymentSheetFragment.newInstance(args, new Results()).show(host.getSupportFragmentManager(), PaymentSheetFragment.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("I agree to the Terms of Use of Acme Store.", terms.termsTextView.getText().toString());

        // No idle follows, so updateBrandName rewrites the terms text at once.
        sheet().updateBrandName("Other Shop");
        assertEquals("I agree to the Terms of Use of Other Shop.", terms.termsTextView.getText().toString());
    }

    @Test
    public void loadUpiAppsListsEachHandlerOnceSortedByName() {
        // These are installed in reverse order. Plain String order would put "Zeta Pay" first,
        // since 'Z' sorts before 'a', so the expected order needs a comparison that ignores case.
        installUpiApp("com.zeta.pay", "Zeta Pay");
        installUpiApp("com.alpha.upi", "alpha UPI");
        List<UpiApp> apps = UpiAppLoader.loadUpiApps(host);
        assertEquals(2, apps.size());
        assertEquals("alpha UPI", apps.get(0).getAppName());
        assertEquals("com.alpha.upi", apps.get(0).getPackageName());
        assertEquals("Zeta Pay", apps.get(1).getAppName());
    }

    @Test
    public void tickRingTakesItsAttributesLightsTicksAndAnimates() {
        CircularTickProgressView ring = new CircularTickProgressView(host, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.tbTickCount, "12")
                .addAttribute(R.attr.tbActiveTickColor, "#FF00AA00")
                .addAttribute(R.attr.tbInactiveTickColor, "#FFCCCCCC")
                .build());
        assertEquals(12, ring.tickCount);
        assertEquals(Color.parseColor("#FF00AA00"), ring.activeTickPaint.getColor());
        assertEquals(Color.parseColor("#FFCCCCCC"), ring.inactiveTickPaint.getColor());

        // Half progress over 12 ticks lights 12 × 0.5 = 6 ticks. The Canvas below counts the
        // drawLine calls whose paint is the active paint, matched by identity.
        ring.setProgress(0.5f);
        int[] active = {0};
        ring.onDraw(new Canvas() {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                if (paint == ring.activeTickPaint) active[0]++;
            }
        });
        assertEquals(6, active[0]);
        // Progress is clamped to 0..1: 1.5 reads back as 1 and -0.5 as 0.
        ring.setProgress(1.5f);
        assertEquals(1f, ring.getProgress(), 0f);
        ring.setProgress(-0.5f);
        assertEquals(0f, ring.getProgress(), 0f);

        FrameLayout parent = new FrameLayout(host);
        host.setContentView(parent);
        parent.addView(ring);
        ring.startAnimation();
        Object running = ring.animator;
        // Starting again while running keeps the same animator instead of making another.
        ring.startAnimation();
        assertSame(running, ring.animator);
        assertTrue(ring.isAnimating());
        ring.cancelAnimation();
        assertFalse(ring.isAnimating());
        ring.startAnimation();
        // Detaching the ring from its parent stops a running animation.
        parent.removeView(ring);
        assertFalse(ring.isAnimating());
    }
}
