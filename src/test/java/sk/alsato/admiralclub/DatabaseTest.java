/*
 * Tests the app's SQLite schema through the card and coupon storages. One test starts the app on a
 * fresh database. The other writes version-1 tables into admiralclub.db before launching and
 * expects the start to keep their rows. Both end in assertCouponsKeepTypeAndImage, which needs the
 * type and image columns that the version-1 Coupons layout lacks.
 */
package sk.alsato.admiralclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import sk.alsato.admiralclub.entity.Card;
import sk.alsato.admiralclub.entity.Coupon;
import sk.alsato.admiralclub.storage.CardStorage;
import sk.alsato.admiralclub.storage.CouponStorage;
import sk.alsato.admiralclub.storage.DbAdapterHelper;

/** The database is made at version 2, and a version-1 database is upgraded to it. */
public class DatabaseTest extends AppTestBase {

    /**
     * Passes only if the type id and image URL survive a write and a read through CouponStorage
     * and the open database reports version 2.
     */
    private static void assertCouponsKeepTypeAndImage() {
        Coupon coupon = new Coupon();
        coupon.setCode("2800000000011");
        coupon.setValue("5 EUR");
        coupon.setTypeId(Coupon.CouponTypePresent);
        coupon.setImageUrl("http://localhost/gift.png");
        coupon.setSatet(Coupon.CouponStateRegister);
        new CouponStorage().insertCoupon(coupon);
        Coupon read = new CouponStorage().getUsageCoupon();
        assertEquals(Coupon.CouponTypePresent, read.getTypeId());
        assertEquals("http://localhost/gift.png", read.getImageUrl());
        assertEquals(2, DbAdapterHelper.INSTANCE.open().getVersion());
    }

    @Test
    public void theStartCreatesVersion2() {
        launch();
        assertCouponsKeepTypeAndImage();

        // codes stay text with their leading zeros, and deleting every card says so
        for (int id = 1; id <= 2; id++) {
            Card card = new Card();
            card.setCardId(id);
            // Both cards get the same code with two leading zeros; a numeric column would hand
            // back a shorter value.
            card.setCode("0012345678905");
            new CardStorage().insertCard(card);
        }
        assertEquals("0012345678905", new CardStorage().getFirstCards().getCode());
        assertTrue(new CardStorage().deleteCards());

        // a table made from the coupon storage's own create statement holds the same coupon
        SQLiteDatabase database = DbAdapterHelper.INSTANCE.open();
        // Dropping and recreating the table from TABLE_CREATE checks that the constant itself
        // declares the new columns. Until then, only the start path had made the table. The coupon
        // that follows is written to an empty table.
        database.execSQL("drop table Coupons");
        database.execSQL(CouponStorage.TABLE_CREATE);
        assertCouponsKeepTypeAndImage();
    }

    @Test
    public void aVersion1DatabaseIsUpgraded() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase v1 = context.openOrCreateDatabase("admiralclub.db", Context.MODE_PRIVATE, null);
        // These statements give the version-1 layout: Coupons has no type or image column.
        v1.execSQL("create table Cards(RowId Integer primary key autoincrement,CardId Integer NOT NULL,Code String NOT NULL,CodeType String NOT NULL,State Integer NOT NULL,StateTime String NOT NULL);");
        v1.execSQL("create table Coupons(RowId Integer primary key autoincrement,CouponId Integer NOT NULL,Code String NOT NULL,CodeType String NOT NULL,Value String NOT NULL,Satet Integer NOT NULL,StateTime String NOT NULL);");
        v1.execSQL("insert into Coupons(CouponId,Code,CodeType,Value,Satet,StateTime) values(1,'2800000000028','EAN_13','1 EUR',2,'')");
        // setVersion stores 1 as the file's schema version. Closing the handle before launch
        // leaves the file to the app. The helper check then expects 2.
        v1.setVersion(1);
        v1.close();

        launch();
        // The Satet 2 row written in the old layout must still be there, so the upgrade keeps
        // existing coupons rather than recreating the table empty.
        assertEquals(1, new CouponStorage().getCoupons("Satet=2").size());
        assertCouponsKeepTypeAndImage();
    }
}
