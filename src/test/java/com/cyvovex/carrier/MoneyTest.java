/*
 * Drives the carrier app's wallet, bank card and margin (bond) screens from a logged-in main
 * screen through 我的. Each test checks what the screens show against the fake backend's seeded
 * account and the changes it records. Navigation helpers open each screen in turn and wait for its
 * data. Screens started for a result are opened from their captured Intent, and returnResult then
 * delivers their result before the parent's reload is checked. The list helpers unwrap the
 * pull-to-refresh header and footer, so row indexes count data rows only.
 */
package com.cyvovex.carrier;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyvovex.carrier.activity.mine.AddBankCardActivity;
import com.cyvovex.carrier.activity.mine.BankCardListActivity;
import com.cyvovex.carrier.activity.mine.BondActivity;
import com.cyvovex.carrier.activity.mine.BondInActivity;
import com.cyvovex.carrier.activity.mine.BondOutActivity;
import com.cyvovex.carrier.activity.mine.CashInActivity;
import com.cyvovex.carrier.activity.mine.CashOutActivity;
import com.cyvovex.carrier.activity.mine.MineActivitty;
import com.cyvovex.carrier.activity.mine.MoneyHisActivity;
import com.cyvovex.carrier.activity.mine.MyWalletActivity;
import com.cyvovex.common.layout.ListItemLayout;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Wallet, bank cards and margin, from the launcher through 我的. */
public class MoneyTest extends AppTestSupport {
    /** The seeded carrier's bound card (seed.json money). */
    private static final String CARD = "6222020200115678";

    // ---- jobs ----

    @Test
    public void walletShowsBalance() throws Exception {
        // wallet() has already waited for the balance to leave "0.0", so the seeded figure can be
        // compared at once.
        MyWalletActivity wallet = wallet();
        assertEquals("1000.0", text(wallet, R.id.tvTotal));
    }

    @Test
    public void moneyHistoryPagesAndRefreshes() throws Exception {
        // The journal pages 20 rows at a time: the first load shows 20, a pull-up appends the 5
        // remaining rows (25), and a pull-down reloads page one only (20 again).
        MyWalletActivity wallet = wallet();
        click(wallet, R.id.llTitleRight);
        MoneyHisActivity his = next(wallet, MoneyHisActivity.class);
        ListView journal = list(page(his, 0));
        waitFor(() -> rows(journal).size() == 20);
        assertEquals("运费收入 订单YD2026112500", rowText(journal, 0, R.id.tvName));

        pullUp(journal);
        waitFor(() -> rows(journal).size() == 25);
        pullDown(journal);
        waitFor(() -> rows(journal).size() == 20);

        ((TabLayout) his.findViewById(R.id.tabs)).getTabAt(1).select();
        idle();
        ListView invest = list(page(his, 1));
        waitFor(() -> rows(invest).size() == 1);
        // The amount column starts with the seeded investment's amount, so only the prefix is
        // compared and the formatting after it is left open.
        assertTrue(rowText(invest, 0, R.id.tvNumber).startsWith("200"));
    }

    @Test
    public void cashInWithChosenCardShowsInJournal() throws Exception {
        MyWalletActivity wallet = wallet();
        click(wallet, R.id.tvCashIn);
        // The started Intent is kept because returnResult needs it to route CashInActivity's
        // result back to the wallet.
        Intent started = waitForStarted(wallet);
        CashInActivity cashIn = open(CashInActivity.class, started);
        waitFor(() -> text(cashIn, R.id.tvToBank).equals("中国工商银行昆明分行营业部"));
        assertEquals("2502010109001234567", text(cashIn, R.id.tvToBankNo));
        // The random reference shown here must come back as the remark of the new investment
        // record, which is checked at the end.
        String random = text(cashIn, R.id.tvRandom);

        // The card picker lists the bound card (its GetListData was never started).
        waitFor(() -> text(cashIn, R.id.tvBankName).equals("中国工商银行(5678)"));
        click(cashIn, R.id.llBank);
        // Choosing item 0 of the picker dialog should leave the bound card selected, as the next
        // line checks.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("中国工商银行(5678)", text(cashIn, R.id.tvBankName));

        type(cashIn, R.id.etMoney, "50");
        click(cashIn, R.id.btnCashOut);
        waitForToast("操作成功");
        // The wallet reloads only after it receives the child's result: 1000.0 + 50 = 1050.0.
        returnResult(wallet, started, cashIn);
        waitFor(() -> text(wallet, R.id.tvTotal).equals("1050.0"));

        click(wallet, R.id.llTitleRight);
        MoneyHisActivity his = next(wallet, MoneyHisActivity.class);
        ListView invest = list(page(his, 1));
        // The investment page now holds the seeded record plus the new one, newest first, so row 0
        // is the 50 just paid in.
        waitFor(() -> rows(invest).size() == 2);
        assertTrue(rowText(invest, 0, R.id.tvNumber).startsWith("50"));
        // The backend puts the new investment at index 0 of wallet.invest, and its remark must
        // equal the reference the screen showed.
        assertEquals(random, backend.accounts.get(MOBILE).getJSONObject("wallet").getJSONArray("invest")
                .getJSONObject(0).getString("remark"));
    }

    @Test
    public void cashInCodeCountdownRestartsOnSecondTap() throws Exception {
        MyWalletActivity wallet = wallet();
        click(wallet, R.id.tvCashIn);
        CashInActivity cashIn = next(wallet, CashInActivity.class);
        TextView button = cashIn.findViewById(R.id.btnValid);
        click(cashIn, R.id.btnValid);
        waitForToast("短信验证码已发送");
        // Running the main looper 61 s ahead outlasts the code button's countdown, so the button
        // is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(button.isEnabled());

        // The second send shows the same toast text as the first, so progress is detected by the
        // toast count rising.
        int toasts = ShadowToast.shownToastCount();
        click(cashIn, R.id.btnValid);
        // the code is sent before the clock runs on: the loading dialog's frames each move the clock by 15 ms
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After 2 more seconds the label reads 58秒: the countdown started again from its full
        // length, not from where the first one stopped.
        assertFalse(button.isEnabled());
        assertEquals("58秒", button.getText().toString());
    }

    @Test
    public void cashOutToBoundCardLowersBalance() throws Exception {
        MyWalletActivity wallet = wallet();
        click(wallet, R.id.tvCashOut);
        Intent started = waitForStarted(wallet);
        CashOutActivity cashOut = open(CashOutActivity.class, started);
        assertEquals("1000.0", text(cashOut, R.id.tvTotal));
        waitFor(() -> text(cashOut, R.id.tvBankName).equals("中国工商银行(5678)"));

        type(cashOut, R.id.etMoney, "100");
        click(cashOut, R.id.btnValid);
        waitForToast("短信验证码已发送");
        // lastSms returns the code the fake backend sent to this mobile, so the correct code is
        // always typed.
        type(cashOut, R.id.etInfoCode, backend.lastSms(MOBILE));
        click(cashOut, R.id.btnCashOut);
        waitForToast("操作成功");
        returnResult(wallet, started, cashOut);
        // 1000.0 − 100 = 900.0 once the wallet has received the result and reloaded.
        waitFor(() -> text(wallet, R.id.tvTotal).equals("900.0"));
    }

    @Test
    public void cashOutRefusesEmptyAmountAmountAboveBalanceAndWrongCode() throws Exception {
        MyWalletActivity wallet = wallet();
        click(wallet, R.id.tvCashOut);
        CashOutActivity cashOut = next(wallet, CashOutActivity.class);
        // Waiting for the card name lets the screen finish loading before the code is requested.
        waitFor(() -> !text(cashOut, R.id.tvBankName).isEmpty());
        click(cashOut, R.id.btnValid);
        waitForToast("短信验证码已发送");
        String code = backend.lastSms(MOBILE);

        // Only the code is filled and the amount is left empty, so the amount rule fires first.
        type(cashOut, R.id.etInfoCode, code);
        click(cashOut, R.id.btnCashOut);
        waitForToast("提现金额必须大于0");

        // 1000.01 is one cent above the seeded balance of 1000.
        type(cashOut, R.id.etMoney, "1000.01");
        click(cashOut, R.id.btnCashOut);
        waitForToast("余额不足");

        type(cashOut, R.id.etMoney, "10");
        // The amount is valid now, so only the code is wrong; wrong() always returns a different
        // six-digit string.
        type(cashOut, R.id.etInfoCode, wrong(code));
        click(cashOut, R.id.btnCashOut);
        waitForToast("错误：验证码错误");
    }

    @Test
    public void bankCardsListedAndUnbound() throws Exception {
        BankCardListActivity cards = bankCards();
        ListView list = list(cards.findViewById(R.id.ptrlvList));
        waitFor(() -> rows(list).size() == 1);
        assertEquals("中国工商银行", rowText(list, 0, R.id.tvBankName));
        // The masked number keeps only the last four digits of the bound card.
        assertEquals("**** **** **** **** 5678", rowText(list, 0, R.id.tvBankNo));

        // Adapter position 1 is the first data row, because position 0 is the pull-to-refresh
        // header.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        // Confirming the dialog sends the unbind; the list then reloads empty.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("操作成功");
        waitFor(() -> rows(list).isEmpty());
    }

    @Test
    public void addIndividualCardShowsInList() throws Exception {
        BankCardListActivity cards = bankCards();
        ListView list = list(cards.findViewById(R.id.ptrlvList));
        waitFor(() -> rows(list).size() == 1);

        click(cards, R.id.llTitleRight);
        Intent started = waitForStarted(cards);
        AddBankCardActivity add = open(AddBankCardActivity.class, started);
        click(add, R.id.btnValid);
        waitForToast("短信验证码已发送");
        ((ListItemLayout) add.findViewById(R.id.lilCardNo)).setInfoText("6217000012341234");
        type(add, R.id.etInfoCode, wrong(backend.lastSms(MOBILE)));
        click(add, R.id.btnDone);
        // The wrong code is rejected and the screen stays open, so the correct code can be tried
        // on the same screen.
        waitForToast("添加失败:验证码错误");

        type(add, R.id.etInfoCode, backend.lastSms(MOBILE));
        click(add, R.id.btnDone);
        // The screen finishing is the only sign of success here, and its result is read only after
        // that.
        waitFor(add::isFinishing);
        returnResult(cards, started, add);
        waitFor(() -> rows(list).size() == 2);
        // The new card is listed after the seeded one, at row 1.
        assertEquals("中国建设银行", rowText(list, 1, R.id.tvBankName));
    }

    @Test
    public void addEnterpriseCardShowsBranchInList() throws Exception {
        String mobile = "13900139000";
        // Parsing the seeded account's text gives an independent copy, so the seeded MOBILE
        // account stays unchanged; ownerType 2 and the new mobile and id make it a second,
        // enterprise account.
        JSONObject enterprise = new JSONObject(backend.accounts.get(MOBILE).toString())
                .put("mobile", mobile).put("id", "2").put("ownerType", 2).put("name", "昆明危运有限公司");
        // With its wallet removed, the enterprise account has no seeded card, so only the card
        // added below can be listed.
        enterprise.remove("wallet");
        backend.accounts.put(mobile, enterprise);
        // Logs in as the enterprise account before walking to its card list.
        BankCardListActivity cards = bankCards(login(mobile, PASSWORD));
        ListView list = list(cards.findViewById(R.id.ptrlvList));

        click(cards, R.id.llTitleRight);
        Intent started = waitForStarted(cards);
        AddBankCardActivity add = open(AddBankCardActivity.class, started);
        click(add, R.id.btnValid);
        waitForToast("短信验证码已发送");
        ((ListItemLayout) add.findViewById(R.id.lilCardNo)).setInfoText("6228480012345678");
        ((ListItemLayout) add.findViewById(R.id.lilBankArea)).setInfoText("昆明");
        ((ListItemLayout) add.findViewById(R.id.lilBankNo)).setInfoText("103731000016");
        type(add, R.id.etInfoCode, backend.lastSms(mobile));
        click(add, R.id.btnDone);
        waitFor(add::isFinishing);
        returnResult(cards, started, add);
        waitFor(() -> rows(list).size() == 1);
        assertEquals("昆明", rowText(list, 0, R.id.tvBankDetail));
        // The second number line masks the branch number down to its last four digits:
        // 103731000016 gives 0016.
        assertEquals("**** **** 0016", rowText(list, 0, R.id.tvBankNo2));
    }

    @Test
    public void bondBalanceHistoryAndPayIn() throws Exception {
        BondActivity bond = bond();
        ListView history = list(bond.findViewById(R.id.ptrlvList));
        // Both the margin balance and the first page of 20 history rows have to load before the
        // pay-in starts.
        waitFor(() -> text(bond, R.id.tvTotal).equals("500.0") && rows(history).size() == 20);

        click(bond, R.id.tvCashIn);
        Intent started = waitForStarted(bond);
        BondInActivity in = open(BondInActivity.class, started);
        waitFor(() -> text(in, R.id.tvToBank).equals("中国工商银行昆明分行营业部"));
        // The card picker lists the bound card (its GetListData was never started).
        waitFor(() -> text(in, R.id.tvBankName).equals("中国工商银行(5678)"));
        click(in, R.id.llBank);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("中国工商银行(5678)", text(in, R.id.tvBankName));
        type(in, R.id.etMoney, "30");
        click(in, R.id.btnCashOut);
        waitForToast("操作成功");
        returnResult(bond, started, in);
        // 500.0 + 30 = 530.0.
        waitFor(() -> text(bond, R.id.tvTotal).equals("530.0"));
        // The reload keeps one page of 20 rows, and the new 保证金充值 entry comes first.
        waitFor(() -> rows(history).size() == 20);
        assertEquals("保证金充值", rowText(history, 0, R.id.tvName));
        assertTrue(rowText(history, 0, R.id.tvNumber).startsWith("30"));
    }

    @Test
    public void bondReloadAfterLoadMoreStartsAtPageOne() throws Exception {
        BondActivity bond = bond();
        ListView history = list(bond.findViewById(R.id.ptrlvList));
        waitFor(() -> rows(history).size() == 20);
        pullUp(history);
        // 20 + 5 = 25 rows: the second page is loaded before the pay-in.
        waitFor(() -> rows(history).size() == 25);

        click(bond, R.id.tvCashIn);
        Intent started = waitForStarted(bond);
        BondInActivity in = open(BondInActivity.class, started);
        type(in, R.id.etMoney, "30");
        click(in, R.id.btnCashOut);
        waitForToast("操作成功");
        returnResult(bond, started, in);
        waitFor(() -> text(bond, R.id.tvTotal).equals("530.0"));
        // Page 1 again, the new row first (not the last page alone).
        waitFor(() -> rows(history).size() >= 6);
        // The wait above ends as soon as any reload lands; exactly 20 rows then shows that page
        // one was fetched rather than a later, shorter page.
        assertEquals(20, rows(history).size());
        assertTrue(rowText(history, 0, R.id.tvNumber).startsWith("30"));
    }

    @Test
    public void bondRefundWithCode() throws Exception {
        BondActivity bond = bond();
        waitFor(() -> text(bond, R.id.tvTotal).equals("500.0"));
        click(bond, R.id.tvCashOut);
        Intent started = waitForStarted(bond);
        BondOutActivity out = open(BondOutActivity.class, started);
        waitFor(() -> text(out, R.id.tvBankName).equals("中国工商银行(5678)"));
        click(out, R.id.btnValid);
        waitForToast("短信验证码已发送");
        type(out, R.id.etInfoCode, backend.lastSms(MOBILE));
        click(out, R.id.btnCashOut);
        // The refund asks for confirmation in a dialog before it is sent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("操作成功");
        returnResult(bond, started, out);
        // The whole 500.0 margin is refunded, leaving 0.0.
        waitFor(() -> text(bond, R.id.tvTotal).equals("0.0"));
    }

    // ---- the way there ----

    /** launcher -> login -> IndexActivity -> 我的 (the title button of the grab hall). */
    private MineActivitty mine(Activity index) {
        // The left title button of the main screen opens MineActivitty.
        click(index, R.id.llTitleLeft);
        return next(index, MineActivitty.class);
    }

    private MyWalletActivity wallet() throws Exception {
        MineActivitty mine = mine(login());
        click(mine, R.id.rlWallet);
        MyWalletActivity wallet = next(mine, MyWalletActivity.class);
        // Waiting for a non-zero balance means callers see the backend's figure, not the screen's
        // initial "0.0".
        waitFor(() -> !text(wallet, R.id.tvTotal).equals("0.0"));
        return wallet;
    }

    private BankCardListActivity bankCards() throws Exception {
        return bankCards(login());
    }

    private BankCardListActivity bankCards(Activity index) {
        MineActivitty mine = mine(index);
        click(mine, R.id.rlBank);
        return next(mine, BankCardListActivity.class);
    }

    private BondActivity bond() throws Exception {
        MineActivitty mine = mine(login());
        click(mine, R.id.rlBond);
        return next(mine, BondActivity.class);
    }

    /** Hands what `child` set with setResult back to the activity that started it. */
    private static void returnResult(Activity parent, Intent started, Activity child) {
        // receiveResult passes the child's result code and Intent to the parent's
        // onActivityResult; idle() then runs the reload it triggers.
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    private static String wrong(String code) {
        // Returns a code that can never match: "000000", or "111111" when the real code is itself
        // "000000".
        return code.equals("000000") ? "111111" : "000000";
    }

    // ---- lists ----

    /** The root view of MoneyHisActivity's page for a tab. */
    private static View page(MoneyHisActivity his, int index) {
        // The pages are fragments told apart by their section_number argument; a tab whose
        // fragment has not been created yet fails with an AssertionError.
        for (Fragment f : his.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("section_number") == index) {
                return f.getView().findViewById(R.id.ptrlvList);
            }
        }
        throw new AssertionError("no page " + index);
    }

    /** The list inside a PullToRefreshListView. */
    private static ListView list(View pullToRefresh) {
        return pullToRefresh.findViewById(android.R.id.list);
    }

    /** The data rows of a list (without the pull labels' header and footer). */
    private static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // Unwrapping HeaderViewListAdapter drops the pull labels' header and footer, so index 0 is
        // the first data row.
        if (adapter instanceof HeaderViewListAdapter) adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        // Each row is inflated fresh (no convertView), and a list with no adapter yet yields an
        // empty list, so waitFor can poll from the start.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) rows.add(adapter.getView(i, null, list));
        return rows;
    }

    private static String rowText(ListView list, int row, int id) {
        List<View> rows = rows(list);
        // A row that does not exist yet reads as "", so polling conditions compare false instead
        // of throwing.
        return row < rows.size() ? ((TextView) rows.get(row).findViewById(id)).getText().toString() : "";
    }
}
