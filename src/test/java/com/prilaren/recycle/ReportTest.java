/*
 * Robolectric tests of the report screens, run against a test backend that holds four orders added
 * for the signed-in merchant with fixed weights and amounts. The tests open the report screen from
 * the home tab and check the totals, the rows per goods, the supplier ranking and the export to an
 * xlsx workbook. download() plays the system download manager: it fetches the exported file over
 * HTTP and broadcasts that the download is complete. sheetText() reads the text cells of the saved
 * workbook, and the tests search that text for the order numbers kept in numbers.
 */
package com.prilaren.recycle;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prilaren.recycle.bean.UserInfo;
import com.prilaren.recycle.ui.DownloadManagerActivity;
import com.prilaren.recycle.ui.HomeFragment;
import com.prilaren.recycle.ui.PersonFragment;
import com.prilaren.recycle.ui.ReportActivity;
import com.prilaren.recycle.ui.ReportDetailActivity;
import com.prilaren.recycle.ui.ReportRankActivity;
import com.prilaren.recycle.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipFile;

import backend.BackendServer;

import static com.prilaren.recycle.Screens.awaitToast;
import static com.prilaren.recycle.PaymentTest.click;
import static com.prilaren.recycle.PaymentTest.dialog;
import static com.prilaren.recycle.PaymentTest.next;
import static com.prilaren.recycle.Screens.row;
import static com.prilaren.recycle.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reports of the purchases and the sales, their export and the suppliers' rank, computed by the stand-in from its orders. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    private BackendServer backend;
    private String me;
    private Intent mainIntent;
    /**
     * Order numbers of the four setup orders, A to D in that order. The nanoTime suffix keeps them
     * distinct per run, so each number can be searched for on its own in an exported sheet.
     */
    private final String[] numbers = new String[4];

    /** Three purchases of two suppliers today (and a repealed one, which does not count). */
    @Before
    public void signInWithThreeOrders() throws Exception {
        // Each order added below lives in this backend, and the report screens load their figures
        // from it.
        backend = TestBackend.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(StartTest.PERMISSIONS);
        mainIntent = AppStartTest.signedIn("报表");
        // The signed-in merchant's id, read back from the saved login user. The setup orders put
        // it second in addOrder, and the sale test puts it third.
        me = SPUtils.getObject(RuntimeEnvironment.getApplication(), Constants.LOGIN_USER, UserInfo.class).getMerchantId();
        // Weights are in grams and amounts in fen, so this order is 100 kg for 3000 yuan. The
        // counted purchases A, B and C total 350 kg and 5100 yuan; D, with status "5", is the one
        // left out.
        order(backend.addOrder(numbers[0] = "A" + System.nanoTime(), me, "39001", "2"), "甲", "废铜", 100000, 300000);
        order(backend.addOrder(numbers[1] = "B" + System.nanoTime(), me, "39002", "3"), "乙", "废铁", 200000, 60000);
        order(backend.addOrder(numbers[2] = "C" + System.nanoTime(), me, "39001", "2"), "甲", "废铜", 50000, 150000);
        order(backend.addOrder(numbers[3] = "D" + System.nanoTime(), me, "39002", "5"), "乙", "废铁", 70000, 21000);
    }

    /**
     * Writes the fields the reports read onto the order object the backend keeps: supplier and
     * goods name, net weight and amount as strings, and a single cargo line that repeats them.
     */
    private static void order(JsonObject o, String supplier, String goods, long grams, long fen) {
        o.addProperty("supplierName", supplier);
        o.addProperty("allCargoName", goods);
        o.addProperty("totalNetWeight", String.valueOf(grams));
        o.addProperty("totalAmount", String.valueOf(fen));
        o.addProperty("amount", String.valueOf(fen));
        JsonObject item = new JsonObject();
        item.addProperty("cargoName", goods);
        item.addProperty("netWeight", String.valueOf(grams));
        item.addProperty("amount", String.valueOf(fen));
        JsonArray items = new JsonArray();
        items.add(item);
        o.add("cargoJsons", items);
    }

    /**
     * Builds a fresh main screen from mainIntent on each call and follows its home tab's report
     * button.
     */
    private ReportActivity report() {
        return next(click(mainIntent, HomeFragment.class, R.id.report_button), ReportActivity.class).get();
    }

    /** The report that the entry opens, once it lists that many goods. */
    private ReportDetailActivity detail(int entry, int goods) throws Exception {
        ReportActivity report = report();
        report.findViewById(entry).performClick();
        ReportDetailActivity detail = next(report, ReportDetailActivity.class).get();
        // Rows appear only after the backend answers, so this wait on the row count is what lets
        // the later assertions see loaded data.
        TestBackend.await(() -> ((LinearLayout) detail.findViewById(R.id.report_list_layout)).getChildCount() == goods);
        return detail;
    }

    @Test
    public void theReportShowsTheWeightAndAmountOfThePurchases() throws Exception {
        ReportActivity report = report();
        // Totals load asynchronously, hence the wait: A, B and C give 100 + 200 + 50 = 350 kg. No
        // sales were added, so the sales and wallet figures stay at zero.
        TestBackend.await(() -> "350".equals(text(report, R.id.report_purchase_text)));
        assertEquals("0", text(report, R.id.report_sell_text));
        assertEquals("¥0", text(report, R.id.report_wallet_text));
        ReportDetailActivity detail = detail(R.id.report_purchase_layout, 2);
        assertEquals("采购报表", text(detail, R.id.title_text));
        assertEquals("合计重量:350kg", text(detail, R.id.total_weight_text));
        // 3000 + 600 + 1500 yuan from A, B and C gives 5100.
        assertEquals("¥5100", text(detail, R.id.total_amount_text));
    }

    @Test
    public void theDetailListsThePurchasesByGoods() throws Exception {
        LinearLayout rows = (LinearLayout) detail(R.id.report_purchase_layout, 2).findViewById(R.id.report_list_layout);
        // Copper is A plus C: 150 kg for 4500 yuan, so 4500 / 150 = 30.00 per kg. Iron is B alone:
        // 200 kg for 600 yuan, or 3.00 per kg.
        String[][] expected = {{"废铜", "150", "30.00", "4500"}, {"废铁", "200", "3.00", "600"}};
        int[] columns = {R.id.goods_name, R.id.goods_weight, R.id.goods_price, R.id.goods_amount};
        for (int r = 0; r < expected.length; r++) {
            for (int c = 0; c < columns.length; c++) {
                assertEquals(expected[r][c], text(rows.getChildAt(r), columns[c]));
            }
        }
    }

    @Test
    public void theRankOrdersTheSuppliersByAmount() throws Exception {
        ReportActivity report = report();
        report.findViewById(R.id.report_rank_layout).performClick();
        ReportRankActivity rank = next(report, ReportRankActivity.class).get();
        LinearLayout rows = (LinearLayout) rank.findViewById(R.id.report_list_layout);
        TestBackend.await(() -> rows.getChildCount() == 2);
        assertEquals("乙", text(rows.getChildAt(0), R.id.report_supplier)); // by weight first
        assertEquals("200", text(rows.getChildAt(0), R.id.report_weight));
        // Switching to order by amount must put 甲 (4500 yuan) ahead of 乙 (600 yuan). The wait
        // checks the first row, so the assertions below run only after the order has changed.
        rank.findViewById(R.id.report_amount).performClick();
        TestBackend.await(() -> rows.getChildCount() == 2 && "甲".equals(text(rows.getChildAt(0), R.id.report_supplier)));
        assertEquals("1", text(rows.getChildAt(0), R.id.report_rank));
        assertEquals("4500.00", text(rows.getChildAt(0), R.id.report_amount));
        assertEquals("30", text(rows.getChildAt(0), R.id.report_price));
        assertEquals("乙", text(rows.getChildAt(1), R.id.report_supplier));
        assertEquals("600.00", text(rows.getChildAt(1), R.id.report_amount));
        assertEquals("¥5100.00", text(rank, R.id.total_amount_text));
        // The average is total amount over total weight: 5100 / 350 = 14.571..., shown with two
        // decimals.
        assertEquals("均价：¥14.57", text(rank, R.id.total_price_text));
    }

    @Test
    public void theSalesReportListsTheSalesByGoodsAndExportsThem() throws Exception {
        String sale = "E" + System.nanoTime();
        // The signed-in merchant goes third in addOrder, the place the setup orders give to the
        // other party, and the report counts this order as a sale.
        JsonObject o = backend.addOrder(sale, "39003", me, "3"); // 丙 bought from us
        order(o, "报表", "废纸", 80000, 96000);
        o.addProperty("demandName", "丙");
        ReportDetailActivity detail = detail(R.id.report_sell_layout, 1);
        assertEquals("销售报表", text(detail, R.id.title_text));
        assertEquals("合计重量:80kg", text(detail, R.id.total_weight_text));
        assertEquals("¥960", text(detail, R.id.total_amount_text));
        View row = ((LinearLayout) detail.findViewById(R.id.report_list_layout)).getChildAt(0);
        assertEquals("废纸", text(row, R.id.goods_name));
        // 960 yuan over 80 kg gives 12.00 per kg.
        assertEquals("12.00", text(row, R.id.goods_price));
        String strings = sheetText(download(detail));
        // The sales export must hold this sale's number and the character reference expected for
        // the buyer name, and none of the purchase numbers.
        assertTrue(strings, strings.contains(sale) && strings.contains("&#x4e19;") && !strings.contains(numbers[0]));
    }

    @Test
    public void theExportIsSavedAndOpened() throws Exception {
        // Exports the purchase report. The file returned is the destination the app gave the
        // download manager.
        File saved = download(detail(R.id.report_purchase_layout, 2));
        String strings = sheetText(saved);
        // the three purchases (the repealed one left out), their suppliers 甲 and 乙 as XML character references
        assertTrue(strings, strings.contains(numbers[0]) && strings.contains(numbers[1]) && strings.contains(numbers[2])
                && !strings.contains(numbers[3]) && strings.contains("&#x7532;") && strings.contains("&#x4e59;"));

        DownloadManagerActivity list = next(click(mainIntent, PersonFragment.class, R.id.person_download_button),
                DownloadManagerActivity.class).get();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.swipe_target);
        // The list fills in later, so the wait covers both the adapter appearing and its holding
        // the single export saved above.
        TestBackend.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        View row = row(rows, 0);
        // The row click asks the system to open the file, and that request is caught here as the
        // next started activity.
        row.performClick();
        Application app = RuntimeEnvironment.getApplication();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", open.getType());
        assertTrue(open.getData().toString().endsWith(saved.getName()));
    }

    /** Exports the report from its save button and plays the system's download manager; the file saved. */
    private static File download(ReportDetailActivity detail) throws Exception {
        detail.findViewById(R.id.save_button).performClick();
        // OK on the dialog that the save button shows starts the export. The toast confirms the
        // app handed a request to the download manager.
        dialog(R.id.dialog_ok_text).findViewById(R.id.dialog_ok_text).performClick();
        awaitToast("正在下载");

        // the system's download manager: fetch the file from the file server and tell the app it is done
        ShadowDownloadManager downloads = shadowOf((DownloadManager) detail.getSystemService(Context.DOWNLOAD_SERVICE));
        // Request ids are probed from 0 upward and the first request found is taken, because the
        // id the app received is not exposed here. The same id is reused in the completion
        // broadcast.
        DownloadManager.Request request = null;
        long id = 0;
        while ((request = downloads.getRequest(id)) == null) {
            id++;
        }
        String url = shadowOf(request).getUri().toString();
        // The request must point at the file server and name an .xlsx file.
        assertTrue(url, url.startsWith(BuildConfig.FILE_DOWNLOAD_URL) && url.endsWith(".xlsx"));
        File saved = new File(shadowOf(request).getDestination().getPath());
        // The test performs the download itself: it reads the URL over HTTP and writes the bytes
        // to the requested destination. read returns -1 at end of stream, which ends the copy.
        try (InputStream in = new URL(url).openStream(); FileOutputStream out = new FileOutputStream(saved)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        // The status is set before the completion broadcast goes out with the same id. The wait on
        // the success toast naming the file's absolute path shows the app handled the broadcast.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        detail.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        awaitToast("下载成功:" + saved.getAbsolutePath());
        return saved;
    }

    /** The shared strings of the workbook (the text of its cells). */
    private static String sheetText(File xlsx) throws Exception {
        // An xlsx workbook is a zip, and its text cells are stored once in the shared strings
        // part, so searching that part finds every exported number and name. Non-ASCII names
        // appear there as XML character references, which is why the tests look for &#x sequences.
        try (ZipFile zip = new ZipFile(xlsx); InputStream in = zip.getInputStream(zip.getEntry("xl/sharedStrings.xml"))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The part is decoded as UTF-8 after being read whole into memory.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
