package com.smarthome.devicemarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.obbetia.AppHost;
import com.obbetia.smarthome_tv.R;
import com.obbetia.standin.ContentServer;
import com.smarthome.devicemarket.activity.SHDeviceMarketActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J14: the market's goods from the server, with their sale badges, focus and goods page. */
@RunWith(RobolectricTestRunner.class)
public class DeviceMarketTest {

	@Test
	public void marketShowsGoodsWithBadgesAndOpensTheGoodsPage() throws Exception {
		ContentServer.start();
		SHDeviceMarketActivity market = Robolectric.buildActivity(SHDeviceMarketActivity.class,
				new Intent("com.smarthome.devicemarket").putExtra("keyword", "3")).setup().get();
		GridView goods = market.findViewById(R.id.devicelist);
		// The checks below need all four children laid out and focus already on the third picture,
		// so the test polls for both instead of reading right after setup.
		AppHost.waitFor(() -> goods.getChildCount() == 4 && goods.getChildAt(2).findViewById(R.id.divice_pic).isFocused());

		// The fourth goods shows the market's text that this model does not yet support the
		// device, in place of a title.
		String[] titles = { "Smart light", "Air conditioner", "Air cleaner", "该机型暂不支持此设备！" };
		int[] badges = { R.drawable.sell_hot, R.drawable.sell_will, R.drawable.sell_selled };
		for (int i = 0; i < 4; i++) {
			assertEquals(titles[i], ((TextView) goods.getChildAt(i).findViewById(R.id.title)).getText().toString());
			ImageView badge = goods.getChildAt(i).findViewById(R.id.divice_sell_state);
			// badges has only three entries because only the first three goods carry a badge; the
			// fourth must have no background at all.
			if (i < 3)
				assertEquals(badges[i], shadowOf(badge.getBackground()).getCreatedFromResId());
			else
				assertNull(badge.getBackground());
		}

		// The third goods carries the sold-out badge, so its click toasts 已售罄 (sold out), while
		// the first goods opens the shopping detail page.
		goods.getChildAt(2).findViewById(R.id.divice_pic).performClick();
		assertEquals("已售罄", ShadowToast.getTextOfLatestToast());
		goods.getChildAt(0).findViewById(R.id.divice_pic).performClick();
		Intent page = shadowOf(market).getNextStartedActivity();
		assertEquals("coocaa.intent.shopping.detail", page.getAction());
		assertEquals("10001", page.getStringExtra("goodsId"));
	}

	/** An empty market shows no goods; goods the server gives no state open their goods page. */
	@Test
	public void marketTakesNoGoodsAndGoodsWithoutState() throws Exception {
		ContentServer.start();
		try {
			ContentServer.market = new JsonArray();
			SHDeviceMarketActivity market = Robolectric.buildActivity(SHDeviceMarketActivity.class).setup().get();
			GridView goods = market.findViewById(R.id.devicelist);
			// With no goods there is no child to wait for, so the test waits for the adapter and
			// then expects it to hold zero items.
			AppHost.waitFor(() -> goods.getAdapter() != null);
			assertEquals(0, goods.getAdapter().getCount());

			// The single goods has no state field, yet its click must still open the goods page
			// with its F_other as goodsId.
			ContentServer.market = JsonParser.parseString("[{\"id\": 6, \"F_title\": \"Door bell\", \"F_other\": \"10006\", \"F_rank\": 1}]").getAsJsonArray();
			SHDeviceMarketActivity market2 = Robolectric.buildActivity(SHDeviceMarketActivity.class).setup().get();
			GridView goods2 = market2.findViewById(R.id.devicelist);
			AppHost.waitFor(() -> goods2.getChildCount() == 1);
			goods2.getChildAt(0).findViewById(R.id.divice_pic).performClick();
			assertEquals("10006", shadowOf(market2).getNextStartedActivity().getStringExtra("goodsId"));
		} finally {
			// market is static, so it is reset in finally even when an assertion fails, keeping
			// this list away from other tests.
			ContentServer.market = null;
		}
	}
}
